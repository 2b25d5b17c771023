package tts.smartvoice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
