/*
 * Checks DataFileProvider against a voices folder taken from the preferences. The provider
 * searches the folder and its subfolders and returns the text of the header files as headers. It
 * keys the data files by their lowercased name. LID.dat in the root folder ends up neither in that
 * index nor openable.
 */
package com.ixnotec.vocalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

@RunWith(RobolectricTestRunner.class)
public class DataFileProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void indexesDataFilesByLowercaseNameAndSkipsTheSharedOnes() throws Exception {
        File sub = folder.newFolder("Voices");
        Files.write(new File(sub, "ENU_Ava.DAT").toPath(), "tone=220\n".getBytes());
        Files.write(new File(sub, "a.HDR").toPath(), "enu ava\n".getBytes());
        // This file sits in the root folder, not in a voice subfolder; the last assert shows that
        // openDataFile("lid") gives null for it.
        Files.write(folder.newFile("LID.dat").toPath(), "x".getBytes());
        SmartVoiceApp app = (SmartVoiceApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the provider built next already reads the new path.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.vx_path_key), folder.getRoot().getPath()).commit();
        DataFileProvider provider = new DataFileProvider(app);
        assertEquals("enu ava\n", provider.getHeaders());
        assertEquals(Collections.singleton("enu_ava.dat"), provider.dataFiles.keySet());
        // the engine asks with '/' where the file name has '_'
        try (AssetFileDescriptor data = provider.openDataFile("Enu/AVA")) {
            assertNotNull(data);
            // The file holds "tone=220\n", which is 9 bytes, so the descriptor covers the whole
            // file.
            assertEquals(9, data.getLength());
        }
        assertNull(provider.openDataFile("lid"));
    }
}
