/*
 * Robolectric tests drive QuickControlActivity over sample voices that setUp installs into a fresh
 * temporary folder. open builds and sets up the activity and lays out its rows. tap opens it,
 * clicks the row of a voice found by its index in app.voices, and idles the main looper so the
 * click's posted work has run. choose then picks an item of the latest popup menu. The tests read
 * app.voiceCache to see what a tap or a popup choice forced, run TtsService to see that the forced
 * voice is used, and check refresh and the long tap.
 */
package tts.smartvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import tts.smartvoice.R;
import tts.smartvoice.SampleVoices;
import tts.smartvoice.SmartVoiceApp;
import tts.smartvoice.TtsService;
import tts.smartvoice.markup.CacheSlot;
import tts.synthesis.RecordingCallback;

@RunWith(RobolectricTestRunner.class)
public class QuickControlActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced in every setUp by the app that SampleVoices.install returns, so no test sees
     * another's voices or cache.
     */
    SmartVoiceApp app;

    @Before
    public void setUp() throws Exception {
        app = SampleVoices.install(folder.getRoot());
    }

    /**
     * Set by each call to open, so after a second open it refers to the newest activity, not the
     * first.
     */
    QuickControlActivity activity;

    ListView open() {
        activity = Robolectric.buildActivity(QuickControlActivity.class).setup().get();
        ListView list = activity.getListFragment().getListView();
        // lays the rows out, so a tap has its row's view to anchor the popup to
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The row index is taken as the voice's index in the iteration order of app.voices, which
     * relies on the list showing voices in that order; a voice not installed gives -1.
     */
    int position(String voice) {
        return new ArrayList<>(app.voices).indexOf(voice);
    }

    void tap(String voice) {
        ListView list = open();
        shadowOf(list).performItemClick(position(voice));
        // Without idling, the popup or the finish the click schedules would not yet exist when the
        // test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheVoicesAndTheSettingsRowOnlyWhileAVoiceIsForced() {
        assertEquals(app.voices.size(), open().getAdapter().getCount());

        // Forcing any voice for the NONE slot adds one row after the voices, at index
        // voices.size(), titled with the according-to-settings text; tapping it clears every cache
        // entry and closes the activity.
        app.voiceCache.put(CacheSlot.NONE, "deu-DEU-anna");
        ListView list = open();
        assertEquals(app.voices.size() + 1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.according_to_settings), list.getAdapter().getItem(app.voices.size()));
        shadowOf(list).performItemClick(app.voices.size());
        assertFalse(app.voiceCache.hasEntries());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOnlyTheDefaultVoiceATapForcesTheVoiceForAllText() {
        // With this preference on, a tap forces the voice for all text at once and shows no popup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.use_only_default_or_requested_voice_key), true).commit();
        tap("rus-RUS-yuri");
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals("rus-RUS-yuri", app.voiceCache.get(CacheSlot.NONE));
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls the popup's listener directly with the menu item found by its id, as a user's pick
     * would.
     */
    void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void thePopupForcesTheVoiceForItsScriptGroupOrItsLanguageAndTheServiceSpeaksWithIt() {
        // the language entry is offered for automatically detected languages
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(app.getString(R.string.pref_languages_auto_key), Set.of("eng", "rus"))
                .putBoolean(app.getString(R.string.log_text_key), true).commit();
        // Text logging makes TtsService write each synthesized text under its TAG, which the end
        // of this test searches.
        tap("rus-RUS-yuri");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // For a Russian voice the script-group entry is titled with the Cyrillic script's name.
        assertEquals(activity.getString(R.string.cyrillics), popup.getMenu().findItem(R.id.language_group_only).getTitle());
        choose(R.id.language_group_only);
        assertEquals("rus-RUS-yuri", app.voiceCache.get(CacheSlot.CYRILLIC));
        // The group choice fills only the CYRILLIC slot and leaves the NONE slot empty.
        assertNull(app.voiceCache.get(CacheSlot.NONE));

        // Cleared so that the native-language choice below is checked on its own.
        app.voiceCache.clear();
        tap("eng-GBR-serena");
        choose(R.id.native_language_only);
        // The language choice is kept in entries under the three-letter language code, not in a
        // script slot.
        assertEquals("eng-GBR-serena", app.voiceCache.entries.get("eng"));
        assertTrue(app.voiceCache.hasEntries());

        TtsService service = Robolectric.setupService(TtsService.class);
        try {
            SynthesisRequest request = new SynthesisRequest("Hello world", new Bundle());
            // setLanguage is called by reflection because the test cannot call it directly; the
            // request asks for eng-USA, so the log naming eng-GBR-serena shows the forced voice
            // won over the requested country.
            ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, "eng"),
                    ClassParameter.from(String.class, "USA"), ClassParameter.from(String.class, ""));
            ShadowLog.clear();
            // onSynthesizeText is reached by reflection, with a RecordingCallback taking the audio
            // in place of Android's side.
            ReflectionHelpers.callInstanceMethod(service, "onSynthesizeText", ClassParameter.from(SynthesisRequest.class, request),
                    ClassParameter.from(SynthesisCallback.class, new RecordingCallback()));
            assertTrue(ShadowLog.getLogsForTag(TtsService.TAG).stream()
                    .anyMatch(item -> item.msg.equals("eng-GBR-serena'embedded/pro: Hello world")));
        } finally {
            // In finally so the service is torn down even when the log assertion fails.
            service.onDestroy();
        }
    }

    @Test
    public void refreshFindsTheVoicesOfAFolderCreatedAfterTheStart() throws Exception {
        // The folder is not created here; the voice path points at a folder that does not yet
        // exist.
        File later = new File(folder.getRoot(), "later");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.vx_path_key), later.getPath()).commit();
        // Waits for the engine's load of the empty path, so the isEmpty check sees a finished
        // load.
        SampleVoices.awaitEngine(app);
        assertTrue(app.voices.isEmpty());
        // copied in while nothing watches it: the setting does not change, so nothing reloads
        SampleVoices.install(later);
        assertTrue(app.voices.isEmpty());
        open();
        // Refresh reloads from the path already set, and awaitEngine waits for that load before
        // the voices are checked.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        SampleVoices.awaitEngine(app);
        assertTrue(app.voices.contains("eng-USA-ava'embedded/high"));
        assertEquals(app.voices.size(), activity.getListFragment().getListAdapter().getCount());
        // After the refresh the observer watches the folder, so later changes to it are noticed.
        assertTrue(app.voicesObserver.watching);
    }

    @Test
    public void aLongTapOpensThatVoicesSettings() {
        ListView list = open();
        int position = position("deu-DEU-anna");
        // Called directly with a null view; the position is passed as the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TtsPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VoiceSettingsFragment.class.getName(), intent.getStringExtra(":android:show_fragment"));
        assertEquals("deu-DEU-anna", intent.getBundleExtra(":android:show_fragment_args").getString(app.getString(R.string.voice_key)));
        // The screen title extra carries the same text the row shows.
        assertEquals(list.getAdapter().getItem(position), intent.getStringExtra("SmartVoice_preference_screen_title"));
    }
}
