/*
 * Robolectric tests of the settings screens, each opened alone through
 * TtsPreferenceActivityTest.open and found with shown. Every test uses the application Robolectric
 * creates and its default preferences, with external storage reported as mounted; installVoices
 * adds the sample voices where a screen lists them. dialogOf clicks a preference and returns the
 * dialog fragment the preference library adds under its fixed tag, tap clicks a list row, and ok
 * presses the positive button, each idling the main looper so the dialog's posted work has run.
 * The tests check which entries each screen offers, what a choice stores, and how the folder
 * setting asks for storage permission.
 */
package tts.smartvoice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tts.smartvoice.ui.TtsPreferenceActivityTest.open;
import static tts.smartvoice.ui.TtsPreferenceActivityTest.shown;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import app.preference.dialog.CustomListDialog;
import tts.smartvoice.R;
import tts.smartvoice.SampleVoices;
import tts.smartvoice.SmartVoiceApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    SmartVoiceApp app;
    /**
     * The default shared preferences, which the screens read and write and the tests seed and
     * check.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (SmartVoiceApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the folder setting is enabled while the storage can be read
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The sample voices, for the screens that list them (each install watches the folder's files). */
    void installVoices() throws Exception {
        // newFolder fails if "voices" already exists, so a test may call this only once.
        SampleVoices.install(folder.newFolder("voices"));
    }

    static DialogFragment dialogOf(PreferenceFragmentCompat fragment, String key) {
        // Returns null when the click opened no dialog, as when the storage permission is still
        // missing.
        fragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    }

    static void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The dialog must be an appcompat AlertDialog or the cast fails; idling lets the click's store
     * and dismiss finish.
     */
    static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceAssignmentsListAFamilyEachAndStoreTheChoice() throws Exception {
        installVoices();
        VoiceAssignmentsFragment fragment = shown(open(VoiceAssignmentsFragment.class, null), R.id.prefs);
        PreferenceCategory voices = fragment.findPreference(app.getString(R.string.pref_voices_key));
        // Keys are collected in display order so the order of the families is checked as well.
        String[] keys = new String[voices.getPreferenceCount()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = voices.getPreference(i).getKey();
        // the family with most voices first; a family with one voice offers no choice
        assertArrayEquals(new String[] {"eng", "deu", "deu-DEU", "eng-GBR", "eng-USA", "rus", "rus-RUS"}, keys);
        ListPreference eng = (ListPreference) voices.getPreference(0);
        assertArrayEquals(new String[] {"eng-GBR-serena", "eng-USA-ava"}, eng.getEntryValues());
        // Without a stored choice the English family shows eng-USA-ava.
        assertEquals("eng-USA-ava", eng.getValue());
        assertTrue(eng.isEnabled());
        // Index 1 is the deu family, whose single voice leaves nothing to choose, so it is
        // disabled.
        assertFalse(voices.getPreference(1).isEnabled());
        // fallbacks: the voices of the script's languages and "no preference"; none for CJK
        ListPreference cyrillic = fragment.findPreference(app.getString(R.string.cyrillic_fallback_key));
        // The Cyrillic fallback lists the rus family, its country entry and its voice, then one
        // empty value last.
        assertArrayEquals(new String[] {"rus", "rus-RUS", "rus-RUS-yuri", ""}, cyrillic.getEntryValues());
        assertFalse(fragment.findPreference(app.getString(R.string.cjk_fallback_key)).isEnabled());
        ListPreference numbers = fragment.findPreference(app.getString(R.string.numeric_language_key));
        // One entry per known language plus two more.
        assertEquals(app.languages.size() + 2, numbers.getEntryValues().length);

        AlertDialog dialog = (AlertDialog) dialogOf(fragment, "eng").getDialog();
        // A single-choice list stores on the tap with no OK, under the family key itself.
        tap(dialog.getListView(), 0);
        assertEquals("eng-GBR-serena", prefs.getString("eng", null));
    }

    @Test
    public void detectionOrderDialogMovesTappedLanguageToTop() throws Exception {
        installVoices();
        // English and Russian are selected for detection, so the order preference is enabled and
        // its dialog lists those two.
        prefs.edit().putStringSet(app.getString(R.string.pref_languages_auto_key), new HashSet<>(Arrays.asList("eng", "rus"))).commit();
        AutolangSettingsFragment fragment = shown(open(AutolangSettingsFragment.class, null), R.id.prefs);
        // the three-letter languages: those with detection data for the automatic list, all for the sticky one
        MultiSelectListPreference auto = fragment.findPreference(app.getString(R.string.pref_languages_auto_key));
        // The automatic list follows the stored detection order, not the alphabet as the sticky
        // list does.
        assertArrayEquals(new String[] {"eng", "deu", "rus"}, auto.getEntryValues());
        assertArrayEquals(new String[] {"deu", "eng", "rus"}, fragment.stickyLanguagesPreference.getEntryValues());
        assertTrue(fragment.languageOrderPreference.isEnabled());

        CustomListDialog dialog = (CustomListDialog) dialogOf(fragment, app.getString(R.string.language_detection_order_key));
        // only the selected languages, in the stored order
        assertEquals(2, dialog.adapter.getCount());
        // The label of row 1 is read before the tap, because the tap moves that row to the top.
        String russian = dialog.adapter.getItem(1);
        tap(dialog.listView, 1);
        assertEquals(russian, dialog.adapter.getItem(0));
        ok(dialog);
        // The stored order is comma-joined and keeps deu, which is not selected, after the
        // selected ones; the automatic list's entries are reordered to match.
        assertEquals("rus,eng,deu", prefs.getString(app.getString(R.string.language_detection_order_key), null));
        assertEquals("rus", auto.getEntryValues()[0]);
    }

    @Test
    public void folderChooserBrowsesReadableSubfoldersAndStoresThePath() throws Exception {
        File root = folder.newFolder("root");
        // Created out of order, plus a plain file, to check the chooser's sorting and that it
        // lists folders only.
        for (String name : new String[] {"b", "A", "c"})
            new File(root, name).mkdir();
        new File(root, "file.txt").createNewFile();
        // The chooser starts in b, the stored folder.
        prefs.edit().putString(app.getString(R.string.vx_path_key), new File(root, "b").getPath()).commit();
        // Granted first so the click opens the chooser instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GeneralSettingsFragment fragment = shown(open(GeneralSettingsFragment.class, null), R.id.prefs);

        CustomListDialog dialog = (CustomListDialog) dialogOf(fragment, app.getString(R.string.vx_path_key));
        assertEquals(new File(root, "b").getPath(), dialog.messageView.getText().toString());
        // b is empty, so only the ".." row is listed.
        assertEquals(1, dialog.adapter.getCount());
        // ".." goes up and preselects the folder left
        tap(dialog.listView, 0);
        assertEquals(root.getPath(), dialog.messageView.getText().toString());
        // Case-insensitive order A, b, c after "..", and file.txt left out.
        assertEquals(Arrays.asList("..", "A", "b", "c"), Arrays.asList(dialog.adapter.getItem(0),
                dialog.adapter.getItem(1), dialog.adapter.getItem(2), dialog.adapter.getItem(3)));
        assertEquals(4, dialog.adapter.getCount());
        // Position 2 is b, the folder just left.
        assertEquals(2, dialog.listView.getSelectedItemPosition());
        // Tapping A and then OK stores A's path and shows it as the summary.
        tap(dialog.listView, 1);
        ok(dialog);
        String chosen = new File(root, "A").getPath();
        assertEquals(chosen, prefs.getString(app.getString(R.string.vx_path_key), null));
        assertEquals(chosen, fragment.findPreference(app.getString(R.string.vx_path_key)).getSummary().toString());
    }

    @Test
    public void grantedStoragePermissionOpensFolderDialog() {
        TtsPreferenceActivity activity = open(GeneralSettingsFragment.class, null);
        GeneralSettingsFragment fragment = shown(activity, R.id.prefs);
        // without the permission, opening the folder setting asks for it
        assertNull(dialogOf(fragment, app.getString(R.string.vx_path_key)));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Replays the system's reply; the activity then opens the chooser that the click asked
        // for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") instanceof CustomListDialog);
    }

    @Test
    public void voiceSettingsAreKeyedForTheVoice() throws Exception {
        installVoices();
        // Per-voice settings use the voice name plus a suffix as the key, so 150 stored here must
        // show in the rate slider.
        prefs.edit().putFloat("eng-USA-ava_rate", 150f).commit();
        Bundle args = new Bundle();
        args.putString(app.getString(R.string.voice_key), "eng-USA-ava");
        VoiceSettingsFragment fragment = shown(open(VoiceSettingsFragment.class, args), R.id.prefs);
        Slider rate = fragment.findPreference("eng-USA-ava_rate");
        assertEquals(150, rate.getValue());
        assertTrue(fragment.findPreference("eng-USA-ava_pitch") instanceof Slider);
        assertTrue(fragment.findPreference("eng-USA-ava_volume") instanceof Slider);
        // the model list stores the model under the voice
        ListPreference model = fragment.findPreference("eng-USA-ava");
        // The model list offers the voice's two models in this order, and its key is the bare
        // voice name.
        assertArrayEquals(new String[] {"eng-USA-ava'embedded/compact", "eng-USA-ava'embedded/high"}, model.getEntryValues());
        // Tapping row 0 stores the first model under that key without an OK.
        tap(((AlertDialog) dialogOf(fragment, "eng-USA-ava").getDialog()).getListView(), 0);
        assertEquals("eng-USA-ava'embedded/compact", prefs.getString("eng-USA-ava", null));

        // a family's settings are those of its default voice; it has no models of its own
        args.putString(app.getString(R.string.voice_key), "eng");
        // The same args now name the family eng; its screen shows the default voice's rate of 150
        // and has no model list under "eng".
        fragment = shown(open(VoiceSettingsFragment.class, args), R.id.prefs);
        assertEquals(150, ((Slider) fragment.findPreference("eng-USA-ava_rate")).getValue());
        assertNull(fragment.findPreference("eng"));
    }
}
