/*
 * Adapts a native synthesis proxy to the TtsEngine interface. The constructor builds the proxy's
 * invocation string from the app data directory, a library name and a voice data path. Voice names
 * use underscores on the caller's side and hyphens on the proxy's side, so each method that passes
 * or returns a voice converts between the two forms. Text is sent to the proxy in chunks, with
 * each `~` or `*` spoken as a chunk of its own.
 */
package syveto.tts;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tts.smartvoice.R;
import tts.smartvoice.SynthesisCallbackWrapper;
import tts.smartvoice.TtsEngine;

public class VocalizerExpressive implements TtsEngine {
    /**
     * Property ids that the three setters pass to engine.setProperty.
     */
    private static final int volume = 2;
    private static final int speechRate = 3;
    private static final int pitch = 4;
    private static final Pattern specialSymbols = Pattern.compile("[~*]");

    private final SynthesisProxy engine;

    public VocalizerExpressive(Context context) {
        // The builder first holds the default data path, on external storage, and is reused below
        // for the invocation string.
        final StringBuilder invocation = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
        invocation.append(context.getString(R.string.vx_path_value));

        // A data path stored in the preferences overrides the default.
        final String dataPath = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.vx_path_key), invocation.toString());
        final String libPath = context.getApplicationInfo().dataDir;

        invocation.replace(0, invocation.length(),
                context.getString(R.string.vx_engine_invocation_format, libPath,
                        context.getString(R.string.vx_library), dataPath));

        engine = new SynthesisProxy(context.getString(R.string.vx_proxy),
                invocation.toString());
    }

    @Override
    public ArrayList<String> getAvailableLanguages() {
        final String languages = engine.getAvailableLanguages();
        final Set<String> voices = new TreeSet<>();

        if (languages != null) {
            final String[] langList = languages.split(" ");

            // Each entry is "lll-ccc-voice"; register language, language-country and voice forms
            for (int i = 0; i < langList.length; i ++) {
                String lang = langList[i];
                // Entries are read as fixed fields: a three-letter language at 0, a three-letter
                // country at 4, and the voice from index 8. For example, "eng-usa-tom-ml" adds
                // "eng", "eng-usa" and "eng-usa-tom_ml". The TreeSet drops duplicates and sorts
                // the list.
                final String voice = lang.substring(8).replace('-', '_');

                voices.add(lang.substring(0, 3));
                voices.add(lang.substring(0, 7));

                // A voice ending in a digit is also listed without that digit, so "eng-usa-tom2"
                // also adds "eng-usa-tom".
                if (Character.isDigit(voice.charAt(voice.length() - 1)))
                    voices.add(lang.substring(0, 8) + voice.substring(0, voice.length() - 1));

                voices.add(lang.substring(0, 8) + voice);
            }
        }

        return new ArrayList<>(voices);
    }

    @Override
    public String[] getLanguage() {
        final String[] result = engine.getLanguage();

        // Element 2 holds the voice name, which is turned into the caller's underscore form.
        if (result[2] != null) {
            result[2] = result[2].replace('-', '_');
        }

        return result;
    }

    @Override
    public String getVoice(String language, String country, String variant) {
        // A negative load result means failure. On success, the language the proxy actually loaded
        // is read back to build the name.
        if (loadLanguage(language, country, variant) < 0)
            return null;

        final String[] lang = getLanguage();

        return String.format("%s-%s-%s", lang[0], lang[1], lang[2]);
    }

    @Override
    public String getVoiceDetails(String voice) {
        // Voice names reach the proxy in hyphen form.
        return engine.getVoiceDetail(voice.replace('_', '-'));
    }

    @Override
    public int isLanguageAvailable(String language, String country, String voice) {
        return engine.isLanguageAvailable(language, country, voice != null ? voice.replace('_', '-') : voice);
    }

    @Override
    public int loadLanguage(String lang, String country, String voiceName) {
        return engine.loadLanguage(lang, country, voiceName != null ? voiceName.replace('_', '-') : voiceName);
    }

    @Override
    public int setVolume(int volume) {
        return engine.setProperty(VocalizerExpressive.volume, volume);
    }

    @Override
    public int setSpeechRate(int speechRate) {
        return engine.setProperty(VocalizerExpressive.speechRate, speechRate);
    }

    @Override
    public int setPitch(int pitch) {
        return engine.setProperty(VocalizerExpressive.pitch, pitch);
    }

    @Override
    public int synthesizeText(String text, SynthesisCallbackWrapper cbw) {
        final List<String> chunks = new ArrayList<>();
        final Matcher occurrence = specialSymbols.matcher(text);
        int position = 0;

        // Split the text so that each special symbol is synthesized as a separate chunk
        while (occurrence.find()) {
            if (position != occurrence.start()) {
                chunks.add(text.substring(position, occurrence.start()));
            }

            chunks.add(text.substring(occurrence.start(), occurrence.end()));
            position = occurrence.end();
        }

        if (position < text.length()) {
            chunks.add(text.substring(position));
        }

        for (String chunk : chunks) {
            // Synthesis stops at the first chunk that fails, but the result still comes from
            // cbw.done().
            if (engine.synthesizeText(chunk, cbw) != TextToSpeech.SUCCESS)
                break;
        }

        return cbw.done();
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public void destroy() {
        engine.destroy();
    }
}
