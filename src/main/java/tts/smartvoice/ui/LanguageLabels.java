/*
 * Turns voice keys into readable labels. labelFor splits off the model after the apostrophe, and
 * getTagLabel combines the locale label with the voice name. getLocaleLabel maps 3-letter codes to
 * display names through reverse tables built from the JDK's ISO lists. The tables are filled on
 * first use under the class lock.
 */
package tts.smartvoice.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Display labels for voice names and voice tags lll-CCC-name'model (3-letter ISO language and
 * country codes).
 */
public final class LanguageLabels {
    /** 3-letter language and country codes to 2-letter ones, for their display names. */
    private static Map<String, String> languages;
    private static Map<String, String> countries;

    private LanguageLabels() {
    }

    /**
     * A voice name as shown: its first letter upper-cased, e.g. "ava" gives "Ava".
     */
    public static String getVoiceLabel(String name, Context context) {
        if (name.isEmpty()) {
            return name;
        }
        // The configuration's locale governs upper-casing, which matters for letters such as the
        // Turkish dotted i.
        Locale locale = context.getResources().getConfiguration().locale;
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * "Language (Country)" for a 3-letter language and country, e.g. "eng", "USA" gives "English
     * (United States)". Without a country only the language is named, without a language only the
     * country.
     */
    public static String getLocaleLabel(String language, String country) {
        // An empty language gives an empty name, so a tag with only a country returns just the
        // country name.
        String languageName = TextUtils.isEmpty(language) ? "" : getLanguageName(language);
        if (TextUtils.isEmpty(country)) {
            return languageName;
        }
        String countryName = getCountryName(country);
        return languageName.isEmpty() ? countryName : String.format("%s (%s)", languageName, countryName);
    }

    /**
     * The label of a tag split at '-': language, country and voice name, as present, e.g.
     * {"eng", "USA", "ava"} gives "English (United States) Ava".
     */
    public static String getTagLabel(String[] tag, Context context) {
        // A missing country is passed as null and a missing name is left off, so a one-part tag
        // gives only the language name.
        String label = getLocaleLabel(tag[0], tag.length > 1 ? tag[1] : null);
        return tag.length > 2 ? label + " " + getVoiceLabel(tag[2], context) : label;
    }

    /**
     * The label of any voice entry split at '-', a full key with its model included: the model
     * (after the apostrophe, '/' shown as '-') follows the tag label in parentheses, e.g.
     * "eng-USA-ava'embedded/high" gives "English (United States) Ava (embedded-high)".
     */
    public static String labelFor(String[] parts, Context context) {
        // Only the third part can carry a model; a shorter entry, or one with no apostrophe, is
        // labelled as a plain tag.
        int model = (parts.length > 2) ? parts[2].indexOf('\'') : -1;
        if (model < 0) {
            return getTagLabel(parts, context);
        }
        String label = getTagLabel(new String[] {parts[0], parts[1], parts[2].substring(0, model)}, context);
        // Trace: {"eng","USA","ava'embedded/high"} has its apostrophe at index 3, giving name
        // "ava" and model text "embedded-high".
        return String.format("%s (%s)", label, parts[2].substring(model + 1).replace('/', '-'));
    }

    /** The display name of a 3-letter language code (a 2-letter code where one exists). */
    private static synchronized String getLanguageName(String language) {
        if (languages == null) {
            languages = new HashMap<>();
            // Keys are 3-letter codes and values 2-letter ones, e.g. "eng" to "en", so that a
            // 3-letter code can become a Locale for the display methods.
            for (String code : Locale.getISOLanguages()) {
                languages.put(new Locale(code).getISO3Language(), code);
            }
        }
        String code = languages.get(language);
        return new Locale((code != null) ? code : language).getDisplayLanguage();
    }

    /** The display name of a 3-letter country code; the code itself when it is unknown. */
    private static synchronized String getCountryName(String country) {
        if (countries == null) {
            countries = new HashMap<>();
            for (String code : Locale.getISOCountries()) {
                countries.put(new Locale("", code).getISO3Country(), code);
            }
        }
        String code = countries.get(country);
        // An unknown country code is shown as the code itself.
        return (code != null) ? new Locale("", code).getDisplayCountry() : country;
    }
}
