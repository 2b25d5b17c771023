/*
 * Builds the header text and the data file index that the Vocalizer engine asks for, both from one
 * recursive walk of the app's voices directory. getHeaders clears the index and calls scanHeaders.
 * scanHeaders appends every readable .hdr file's contents and records each readable .dat file
 * under its lowercase name. openDataFile then resolves engine names against that index, so it
 * finds nothing until getHeaders has run. Read and open failures are logged and become empty text
 * or a null result rather than being thrown.
 */
package com.ixnotec.vocalizer;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ixnotec.android.vocalizer.VocalizerExternalDataProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

import tts.smartvoice.SmartVoiceApp;

/**
 * Supplies the Vocalizer engine with voice headers and data files found in the app's voices directory.
 * Data file names are looked up in lowercase, with '/' replaced by '_'.
 */
public class DataFileProvider implements VocalizerExternalDataProvider
{
    /**
     * Supplies the voices directory and, on Android Q and later, the content resolver used to open
     * data files.
     */
    public final SmartVoiceApp app;
    /**
     * Keyed by lowercase file name including the .dat suffix; Hashtable synchronizes each call,
     * and a name found in two folders keeps the file visited last.
     */
    public final Hashtable<String, File> dataFiles;

    public DataFileProvider(SmartVoiceApp app)
    {
        this.app = app;
        this.dataFiles = new Hashtable<>();
    }

    /**
     * recursively collects header contents and indexes the data files found
     *
     * @param folder directory to scan
     * @return concatenated string of headers
     */
    public final String scanHeaders(File folder)
    {
        // An unreadable folder, a null listing or an exception during the walk returns the text
        // gathered so far, which may be empty.
        String headers = "";

        if (folder.canRead())
        {
            try
            {
                File children[] = folder.listFiles();

                if (children != null)
                {
                    for (File child : children)
                    {
                        if (child.isDirectory())
                        {
                            // Subfolder headers are appended where the subfolder appears in the
                            // listing, so header order follows listFiles order.
                            headers += scanHeaders(child);
                        }
                        else if (child.canRead())
                        {
                            // Lowercasing makes suffix checks and index keys case-insensitive, so
                            // VOICE.DAT is stored as voice.dat.
                            String name = child.getName().toLowerCase(Locale.ROOT);

                            if (name.endsWith(".hdr"))
                            {
                                try
                                {
                                    InputStream inf = new BufferedInputStream(new FileInputStream(child));

                                    // for headers, just concatenate the file contents
                                    while (inf.available() > 0)
                                    {
                                        int sz = inf.available();
                                        byte[] tmp = new byte[sz];
                                        inf.read(tmp);
                                        // Bytes are decoded with the platform default charset.
                                        headers += new String(tmp);
                                    }

                                    inf.close();
                                }
                                catch (Exception e)
                                {
                                    // A failing header file is skipped and the walk continues with
                                    // its siblings.
                                    Log.e("NuanceExternalData", "headers read EXCEPTION: " + e);
                                }
                            }
                            else if (name.endsWith(".dat"))
                            {
                                // these data files are not indexed
                                switch (name)
                                {
                                    case "synth_med_fxd_bet3f22.dat":
                                    case "lid.dat":
                                    case "clm.dat":
                                    case "sysdct.dat":
                                        // These four names are never indexed, so openDataFile
                                        // returns null for them.
                                        break;

                                    default:
                                        dataFiles.put(name, child);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("NuanceExternalData", "scan folder EXCEPTION: " + e);
            }
        }

        return headers;
    }

    @Override
    public String getHeaders()
    {
        // rebuild the data file index while collecting the headers
        dataFiles.clear();
        return scanHeaders(app.getVoicesDir());
    }

    /**
     * @param name data file name to look up in dataFiles
     * @return AssetFileDescriptor for external data source file, or null if not found
     */
    @Override
    @TargetApi(Build.VERSION_CODES.Q)
    public AssetFileDescriptor openDataFile(String name)
    {
        // Turns the engine's name into an index key: for example, Enu/Ava becomes enu_ava.dat.
        File file = dataFiles.get(name.toLowerCase(Locale.ROOT).replace('/', '_').concat(".dat"));

        if (file != null)
        {
            try
            {
                // Below Q the file is opened directly; from Q on it is opened through the content
                // resolver with a file Uri, read-only in both cases.
                ParcelFileDescriptor inputPFD = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ?
                        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY) :
                        app.getContentResolver().openFile(Uri.fromFile(file), "r", null);
                // The descriptor spans the whole file, from offset 0 for its stat size.
                return (inputPFD == null) ? null : new AssetFileDescriptor(inputPFD, 0, inputPFD.getStatSize());
            }
            catch (Exception e)
            {
                Log.e("NuanceExternalData", "data file open EXCEPTION: " + e);
            }
        }

        return null;
    }
}
