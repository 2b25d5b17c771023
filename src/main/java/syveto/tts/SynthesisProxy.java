/*
 * Wraps a native text-to-speech engine whose library is loaded once for the class. The constructor
 * builds a space-separated parameter string naming the engine library and data path, then passes
 * it to native create. The native methods then load languages, query voices and send synthesized
 * text to an Android SynthesisCallback. Finalization calls destroy.
 */
package syveto.tts;

import android.speech.tts.SynthesisCallback;

public final  class SynthesisProxy {
    
    static {
        // Runs when the class is first loaded, before any native method below can be called.
        System.loadLibrary("ttsenginevocalizer");
    }
    private final static String LIB_NAME_PREFIX = "lib";
    private final static String LIB_NAME_SUFIX = ".so";
    
    public int data = 0;
    
    public final native int create(String params);

    public final native int destroy();

    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    // =========================================================
    // synthesis methods
    // =========================================================

    public SynthesisProxy(String libpath, String datapath) {

        String dmt_root = "dmt_vex";
        // Example: libpath "/app" and datapath "/d" give "library=/app/lib/libdmt_vex.so
        // dataPath=/d"; the null Locale applies no localization.
        String paramsString =
            String.format((java.util.Locale) null, "library=%s/lib/" + LIB_NAME_PREFIX + "%s" + LIB_NAME_SUFIX + " dataPath=%s",libpath, dmt_root, datapath);
        
        create(paramsString);
    }

    public final native int loadLanguage(String language_id, String country_id, String variant_id);
    public final native int isLanguageAvailable(String language_id, String country_id, String variant_id);
    public final native int synthesizeText(String text, SynthesisCallback callback);
    public final native int stop();
    public final native int setProperty(int param_id, int value);
    public final native String getAvailableLanguages();
    public final native String[] getLanguage();
    public final native String getVoiceDetail(String language_iso3_id);

}
