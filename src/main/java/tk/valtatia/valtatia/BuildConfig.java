package tk.valtatia.valtatia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
