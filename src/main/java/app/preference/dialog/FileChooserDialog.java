package app.preference.dialog;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Dialog for browsing the file system. Allows user to pick a directory.
 */
public class FileChooserDialog extends CustomListDialog {
	public String path;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		File file = new File(path, (String) parent.getItemAtPosition(position));
		String fullPath;
		try {
			// Normalizing resolves "." and ".." segments. For example, "/sdcard/Music/.." becomes
			// "/sdcard/". A name with characters not allowed in a URI, such as a space, makes the
			// constructor throw.
			fullPath = new URI(file.getAbsolutePath()).normalize().getPath();
		}
		catch (URISyntaxException e) { // path can't be normalized as a URI - ignore the click
			return;
		}

		if (file.isDirectory() && file.canRead()) {
			String selected = null;
			// A shorter normalized path means the user went up through "..", so the directory just
			// left is preselected. For example, "/sdcard/Music" going to "/sdcard/" selects
			// "Music".
			if (path.length() > fullPath.length()) {
				selected = path.substring(path.lastIndexOf(File.separatorChar) + 1);
			}
			listDirectory(fullPath, selected);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		String startPath;
		File directory = new File(path);
		// The stored path is used only if it is an existing, readable directory. Otherwise
		// browsing starts at external storage or the system root.
		if (directory.exists() && directory.isDirectory() && directory.canRead()) {
			startPath = path;
		}
		else {
			String state = Environment.getExternalStorageState();
			File root;
			if ((state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) &&
					(root = Environment.getExternalStorageDirectory()).canRead()) {
				// start at SD card root
			}
			else {
				root = Environment.getRootDirectory();
			}

			if (!root.canRead()) {
				// The system is really fubar'd :( Prevent some silly attempts to look around.
				builder.setPositiveButton(null, null);
				return;
			}

			startPath = root.getAbsolutePath();
		}

		listDirectory(startPath, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDialogValue(final String value) {
		path = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDialogValue() {
		return path;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final String lhs, final String rhs) {
		return lhs.compareToIgnoreCase(rhs);
	}

	/**
	 * Lists directories inside the path passed by caller and displays them to user.
	 *
	 * @param fullPath Normalized, absolute path of the directory
	 * @param selected Pre-select this item on the list. Use <code>null</code> to make no selection.
	 */
	public final void listDirectory(final String fullPath, final String selected) {
		path = fullPath;

		// update list of directories displayed to the user
		adapter.clear();
		if (!path.equals(File.separator)) {
			// root "/" has no ".." so referencing it is not possible
			if (path.endsWith(File.separator)) {
				// Exactly one trailing separator is removed, so "/sdcard/" is shown as "/sdcard".
				// This also lets onItemClick cut the last name after the final separator.
				path = path.substring(0, path.length() - 1);
			}
			adapter.add("..");
		}
		messageView.setText(path);

		// extract subdirectories and sort them by name
		final File dir = new File(path);
		// fullPath must name a readable directory, because listFiles() returns null otherwise and
		// the loop would throw. Both callers check readability before calling.
		for (File f : dir.listFiles()) {
			if (f.isDirectory() && f.canRead()) {
				adapter.add(f.getName());
			}
		}
		// ".." is sorted along with the names. '.' sorts before letters and digits, so it usually
		// ends up first.
		adapter.sort(this);

		// This is posted to the view's queue, so it runs on the UI thread after this method
		// returns and after the adapter has been filled.
		listView.post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
				// preselect the item the user came from
				listView.setSelection(adapter.getPosition(selected));
				// "Current dir" selection shouldn't be possible for the external storage root or the system root
				AlertDialog dialog = (AlertDialog) getDialog();
				if (dialog != null) {
					Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (b != null) {
						b.setEnabled(!dir.equals(Environment.getExternalStorageDirectory()) && !dir.equals(Environment.getRootDirectory()));
					}
				}
			}
		});
	}
}
