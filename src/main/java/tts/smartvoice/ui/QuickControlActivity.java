/*
 * Lists the app's voices so that one can be picked with a tap, and writes the choice into the
 * app's voice cache. A tap either stores the voice as the general choice or, when its language is
 * automatic or has a script-group slot and the use-only-default setting is off, shows a popup to
 * choose its scope. A trailing "according to settings" row, shown only while the cache has
 * entries, clears the cache. A long press opens the settings for that voice or for automatic
 * languages. The list is rebuilt on resume, and while the activity is resumed also whenever the
 * app reports changed voices.
 */
package tts.smartvoice.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;
import tts.smartvoice.markup.CacheSlot;
import tts.smartvoice.markup.ExpiringCache;

public class QuickControlActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    public SmartVoiceApp app;
    public String autoLanguagesKey;
    public SharedPreferences prefs;
    /**
     * Set by onItemClick and read by onMenuItemClick, so the popup acts on the voice that was
     * tapped.
     */
    public String selectedVoice;
    public String useOnlyDefaultKey;
    /**
     * Indexed in step with the list rows. Any position at or beyond its size is the trailing
     * settings row.
     */
    public List<String> voices;

    public final ListFragment getListFragment() {
        return (ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_control_activity);
        getSupportActionBar().setTitle(getString(R.string.quick_control));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.app = (SmartVoiceApp) getApplication();
        this.voices = new ArrayList<>();
        this.selectedVoice = null;
        this.autoLanguagesKey = getString(R.string.pref_languages_auto_key);
        this.useOnlyDefaultKey = getString(R.string.use_only_default_or_requested_voice_key);
        getResources().getBoolean(R.bool.use_only_default_or_requested_voice_state);
        // The default preferences file, so this reads the same store as the settings screens.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A position past the voice list is the trailing row. Voice ids must be at least three
        // characters long, or substring throws an exception.
        if (position < this.voices.size()) {
            this.selectedVoice = this.voices.get(position);
            String language = this.selectedVoice.substring(0, 3);
            // The cache slot comes from the raw code, before the Arabic mapping below.
            CacheSlot slot = CacheSlot.of(language);
            List<String> arabicLanguages = Arrays.asList(getResources().getStringArray(R.array.arabic_languages));
            // Arabic variants are checked under the array's first code, because the settings
            // screen offers them under that code.
            if (arabicLanguages.contains(language)) {
                language = arabicLanguages.get(0);
            }
            boolean automatic = this.prefs.getStringSet(this.autoLanguagesKey, Collections.emptySet()).contains(language);
            // The popup appears only when there is a scope choice to make (automatic language or
            // script slot) and the use-only-default setting is off. Otherwise the voice is stored
            // directly below.
            if ((automatic || slot != CacheSlot.NONE) && !this.prefs.getBoolean(this.useOnlyDefaultKey, false)) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.inflate(R.menu.voice_selection);
                Menu menu = popupMenu.getMenu();
                MenuItem groupItem = menu.findItem(R.id.language_group_only);
                if (groupItem != null) {
                    // Ordinals 0, 1 and 2 get their script-group titles. Any other ordinal removes
                    // the group option.
                    switch (slot.ordinal()) {
                        case 0:
                            groupItem.setTitle(R.string.latinics);
                            break;
                        case 1:
                            groupItem.setTitle(R.string.cyrillics);
                            break;
                        case 2:
                            groupItem.setTitle(R.string.cjk);
                            break;
                        default:
                            menu.removeItem(R.id.language_group_only);
                            break;
                    }
                }
                // The native-language option stays only for automatic languages, and its title is
                // the language's display name.
                if (automatic) {
                    MenuItem languageItem = menu.findItem(R.id.native_language_only);
                    if (languageItem != null) {
                        languageItem.setTitle(new Locale(language).getDisplayLanguage());
                    }
                } else {
                    menu.removeItem(R.id.native_language_only);
                }
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                return;
            }
            // Without a popup, the voice goes into the NONE slot and the activity closes at once.
            this.app.voiceCache.put(CacheSlot.NONE, this.selectedVoice);
        } else {
            // The trailing row clears every cached choice.
            this.app.voiceCache.clear();
        }
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (this.selectedVoice != null) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.language_group_only) {
                this.app.voiceCache.put(CacheSlot.NONE, null);
                this.app.voiceCache.put(CacheSlot.of(this.selectedVoice.substring(0, 3)), this.selectedVoice);
            } else if (itemId != R.id.native_language_only) {
                this.app.voiceCache.put(CacheSlot.NONE, this.selectedVoice);
            } else {
                this.app.voiceCache.put(CacheSlot.NONE, null);
                // The voice is stored under the raw three-letter code, not the mapped Arabic code.
                // The put and touch run under the cache's lock.
                ExpiringCache<String> cache = this.app.voiceCache;
                String language = this.selectedVoice.substring(0, 3);
                String voice = this.selectedVoice;
                synchronized (cache) {
                    cache.entries.put(language, voice);
                    cache.touch();
                }
            }
            // The activity closes only when a voice was selected.
            finish();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list fragment's view is looked up here, after setContentView in onCreate has created
        // it, and both listeners are attached on every start.
        getListFragment().getListView().setOnItemClickListener(this);
        getListFragment().getListView().setOnItemLongClickListener(this);
    }

    public final void updateVoiceList() {
        this.voices.clear();
        ArrayList<String> labels = new ArrayList<>();
        // Voices and labels are appended in the same order, so a row position matches its voice.
        // Each label is built from the voice id split on "-".
        for (String voice : this.app.voices) {
            this.voices.add(voice);
            labels.add(LanguageLabels.labelFor(voice.split("-"), this));
        }
        // The trailing row exists only while the cache holds entries, which keeps position ==
        // voices.size() tied to a real row.
        if (this.app.voiceCache.hasEntries()) {
            labels.add(getString(R.string.according_to_settings));
        }
        getListFragment().setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_control_actions, menu);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The extras ask TtsPreferenceActivity to open one fragment directly, without headers, and
        // to show it under the given title.
        Intent intent = new Intent(this, TtsPreferenceActivity.class);
        intent.putExtra(":android:no_headers", true);
        String title;
        if (position < this.voices.size()) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.voice_key), this.voices.get(position));
            intent.putExtra(":android:show_fragment", VoiceSettingsFragment.class.getName());
            intent.putExtra(":android:show_fragment_args", bundle);
            // The title is the clicked row's own label.
            title = (String) adapterView.getAdapter().getItem(position);
        } else {
            // A long press on the trailing row opens the automatic-language settings.
            intent.putExtra(":android:show_fragment", AutolangSettingsFragment.class.getName());
            title = getString(R.string.autolang_settings);
        }
        intent.putExtra("SmartVoice_preference_screen_title", title);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_refresh) {
            this.app.refreshVoices();
        } else if (itemId != R.id.action_settings) {
            // Ids not handled here go to the superclass, and its result is returned.
            return super.onOptionsItemSelected(menuItem);
        } else {
            startActivity(new Intent(this, TtsPreferenceActivity.class));
        }
        return true;
    }

    @Override
    public void onPause() {
        // Clearing the listener on pause stops callbacks while the activity is not resumed.
        this.app.setVoicesChangedListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made while away show up.
        updateVoiceList();
        this.app.setVoicesChangedListener(new Runnable() {
            @Override
            public void run() {
                // Only refresh while the activity is in the foreground
                if (QuickControlActivity.this.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    QuickControlActivity.this.updateVoiceList();
                }
            }
        });
    }
}
