/*
 * Robolectric tests of TtsPreferenceActivity, plus helpers that SettingsScreensTest reuses. open
 * builds an intent whose extras hide the header list and name one fragment, its arguments and a
 * title; start builds the activity through its full setup and idles the main looper so fragment
 * transactions have committed; shown returns the fragment now in a container. The tests cover the
 * single-screen mode, headers in one pane and in two panes, and the order of the voice list.
 */
package tts.smartvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tts.smartvoice.R;
import tts.smartvoice.SampleVoices;
import tts.smartvoice.SmartVoiceApp;

@RunWith(RobolectricTestRunner.class)
public class TtsPreferenceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens one screen as QuickControlActivity does: no headers, the fragment and its arguments. */
    static TtsPreferenceActivity open(Class<? extends Fragment> fragment, Bundle args) {
        // The title "Screen" is what the first test expects in the activity title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TtsPreferenceActivity.class)
                .putExtra(":android:no_headers", true)
                .putExtra(":android:show_fragment", fragment.getName())
                .putExtra(":android:show_fragment_args", args)
                .putExtra("SmartVoice_preference_screen_title", "Screen");
        return start(intent);
    }

    static TtsPreferenceActivity start(Intent intent) {
        TtsPreferenceActivity activity = Robolectric.buildActivity(TtsPreferenceActivity.class, intent).setup().get();
        // Fragment commits are posted, so without idling shown could still find nothing.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Fragment> T shown(TtsPreferenceActivity activity, int container) {
        // Unchecked cast to the caller's type; a wrong fragment type fails with ClassCastException
        // where the result is assigned.
        return (T) activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void extrasOpenTheScreenWithoutHeaders() {
        TtsPreferenceActivity activity = open(AutolangSettingsFragment.class, null);
        assertTrue(shown(activity, R.id.prefs) instanceof AutolangSettingsFragment);
        // Only the requested screen is added, with no headers fragment beside it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("Screen", activity.getTitle().toString());
    }

    @Test
    public void headerOpensItsScreenInPlaceOfTheList() {
        TtsPreferenceActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), TtsPreferenceActivity.class));
        // Under the default qualifiers the activity uses a single pane.
        assertFalse(activity.isDualPane());
        PreferenceScreen headers = ((PreferenceFragmentCompat) shown(activity, R.id.prefs)).getPreferenceScreen();
        // Four headers, the last of which carries the list-voices action as its intent.
        assertEquals(4, headers.getPreferenceCount());
        assertEquals(activity.getString(R.string.action_list_voices), headers.getPreference(3).getIntent().getAction());
        headers.getPreference(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.prefs) instanceof GeneralSettingsFragment);
        // In a single pane the headers container is hidden while a screen is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.headers).getVisibility());
        // back returns to the header list
        FragmentManager manager = activity.getSupportFragmentManager();
        // The header click put the screen on the back stack, so popping it brings back the
        // HeadersFragment.
        manager.popBackStackImmediate();
        assertTrue(shown(activity, R.id.prefs) instanceof TtsPreferenceActivity.HeadersFragment);
    }

    /**
     * The xlarge-land qualifiers make the activity use two panes, so the headers stay visible
     * beside the screen.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsListAndScreenSideBySide() {
        TtsPreferenceActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), TtsPreferenceActivity.class));
        assertTrue(activity.isDualPane());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headers).getVisibility());
        PreferenceScreen headers = ((PreferenceFragmentCompat) shown(activity, R.id.headers)).getPreferenceScreen();
        headers.getPreference(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.prefs) instanceof VoiceAssignmentsFragment);
        // The headers fragment stays in its own container while the chosen screen fills prefs.
        assertTrue(shown(activity, R.id.headers) instanceof TtsPreferenceActivity.HeadersFragment);
    }

    @Test
    public void voiceListComesInPreferenceOrder() throws Exception {
        SmartVoiceApp app = SampleVoices.install(folder.getRoot());
        // an assigned voice comes first, then those of the system language (English), then the rest
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eng", "eng-GBR-serena").commit();
        // An intent with the list-voices action opens the voice list in place of the headers.
        TtsPreferenceActivity activity = start(new Intent(app.getString(R.string.action_list_voices))
                .setClass(app, TtsPreferenceActivity.class));
        PreferenceScreen headers = ((PreferenceFragmentCompat) shown(activity, R.id.prefs)).getPreferenceScreen();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            // Each entry names its voice in its extras under voice_key.
            listed.add(headers.getPreference(i).getExtras().getString(app.getString(R.string.voice_key)));
        }
        List<String> expected = new ArrayList<>();
        expected.add("eng-GBR-serena");
        // Expected order, built from app.voices: the assigned eng-GBR-serena, then the other
        // English voices, then the rest, each group in app.voices order.
        for (String voice : app.voices)
            if (voice.startsWith("eng") && !voice.equals("eng-GBR-serena"))
                expected.add(voice);
        for (String voice : app.voices)
            if (!voice.startsWith("eng"))
                expected.add(voice);
        assertEquals(expected, listed);
        assertEquals("English (United Kingdom) Serena", headers.getPreference(0).getTitle().toString());
        // With this sample set, entry 11 is the German Anna voice; unlike the first entry, its
        // title also ends in a parenthesized part.
        assertEquals("German (Germany) Anna (embedded-high)", headers.getPreference(11).getTitle().toString());
        // a voice entry opens its settings
        headers.getPreference(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.prefs) instanceof VoiceSettingsFragment);
    }
}
