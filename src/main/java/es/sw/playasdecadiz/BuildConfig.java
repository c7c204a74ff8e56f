package es.sw.playasdecadiz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
