/*
 * Watches a voices directory tree and tells the app when its contents change. watchFile walks the
 * tree and attaches a FileWatcher to each directory and file. Watcher events arrive off the main
 * thread and are turned into messages on the app's main looper. Message 2 extends the watch to
 * newly created or moved-in entries. Message 1, sent 200 ms after the latest change, tears every
 * watcher down and calls onVoicesChanged, so the watch stays off until watchFile is called again.
 * The volatile watching flag makes handleMessage drop messages that arrive after stopAll.
 */
package com.ixnotec.vocalizer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tts.smartvoice.SmartVoiceApp;

/**
 * Watches a voices directory tree by attaching a FileObserver to every entry in it, since a FileObserver does not recurse by itself
 */
public class VoiceDirectoryObserver extends Handler
{
    /**
     * Holds one watcher per entry in the tree, and only stopAll clears it.
     */
    public final List<FileObserver> observers;
    public final SmartVoiceApp app;
    public volatile boolean watching;
    public File watchedDir;

    public VoiceDirectoryObserver(SmartVoiceApp app)
    {
        super(app.getMainLooper());
        this.app = app;
        this.observers = new ArrayList<>();
        this.watchedDir = null;

        watching = false;
    }

    public synchronized boolean watchFile(File dir)
    {
        if (!dir.equals(watchedDir))
        {
            // different directory so stop the current watch, and start a new one
            stopAll();

            // A missing or unreadable directory leaves everything stopped and makes the method
            // return false.
            if (dir.isDirectory() && dir.canRead())
            {
                watchedDir = dir;
                scanTree(dir);

                // If no watcher could be added, the watch counts as off and the directory is
                // forgotten.
                if (observers.isEmpty())
                {
                    watching = false;
                    watchedDir = null;
                }
                else
                    watching = true;
            }
        }
        else
        {
            // keep the running watch for the same directory, but remove any pending scheduled messages
            removeCallbacksAndMessages(null);
            // Clearing the queue also drops a pending reload, so changes seen just before this
            // call do not reach onVoicesChanged.
            watching = true;
        }

        return watching;
    }

    /**
     * The walk is depth-first: each entry gets its watcher before its children are visited, and an
     * exception is logged and ends the walk of that branch only.
     */
    public final synchronized void scanTree(File dir)
    {
        try
        {
            boolean isDir = dir.isDirectory();
            addObserver(dir, isDir);

            if (isDir && dir.canRead())
            {
                File[] children = dir.listFiles();

                if (children != null)
                {
                    for (File child : children)
                    {
                        scanTree(child);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("NuanceVoicesObserver", "directory tree traversing EXCEPTION: " + e);
        }
    }

    public final void addObserver(File file, boolean isDir)
    {
        // Below Q the path-string constructor is used, because the File constructor needs Q.
        observers.add((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? new FileWatcher(file.getAbsolutePath(), isDir) : new FileWatcher(file, isDir));
    }

    public synchronized void stopAll()
    {
        // watching is cleared first so that queued messages handled after this are ignored.
        watching = false;

        for (FileObserver observer : observers)
        {
            observer.stopWatching();
        }

        observers.clear();
        removeCallbacksAndMessages(null);
        watchedDir = null;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages are ignored after stopAll until watchFile sets watching again.
        if (watching)
        {
            switch (msg.what)
            {
                case 1:
                    // stop watching and let the app reload its voices
                    stopAll();
                    app.onVoicesChanged();
                    break;

                case 2:
                    // watch a newly created or moved-in entry
                    File dir = (File)msg.obj;
                    scanTree(dir);
                    break;
            }
        }
    }

    /**
     * file observer for monitoring voices directory, and expanding out its subdirs
     */
    public class FileWatcher extends FileObserver
    {
        public final File root;

        @TargetApi(29)
        public FileWatcher(File path, boolean isDir)
        {
            // Directories watch membership changes and their own removal, while files watch
            // attribute changes, finished writes and their own removal.
            super(path, isDir ? (FileObserver.ATTRIB | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) :
                    (FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF));
            // root is kept only for directories, to resolve the child names that CREATE and
            // MOVED_TO report.
            root = !isDir ? null : path;
            startWatching();
        }

        public FileWatcher(String path, boolean isDir)
        {
            super(path, isDir ? (FileObserver.ATTRIB | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) :
                    (FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF));
            root = isDir ? new File(path) : null;
            startWatching();
        }

        @Override
        public void onEvent(int event, String path)
        {
            // A watcher whose own path was deleted or moved stops itself but stays in observers
            // until stopAll.
            if ((event & (FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0)
                stopWatching();

            // Removing message 1 before possibly posting it again debounces events, so a burst
            // yields one reload 200 ms after the last event. A CREATE alone cancels the pending
            // reload and schedules only a scan.
            if ((event & (FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0)
                removeMessages(1);

            if ((event & (FileObserver.CREATE | FileObserver.MOVED_TO)) != 0 && path != null)
                sendMessage(obtainMessage(2, new File(root, path)));

            if ((event & (FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0)
                sendEmptyMessageDelayed(1, 200);
        }
    }
}
