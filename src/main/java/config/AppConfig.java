package config;

/** Holds the static that ProjectSettings reads before it copies or resets its parameters. */
public final class AppConfig {

    public static int flag;

    private AppConfig() {
    }
}
