package app.activity;

/**
 * Runs once before the licence version is first read (License.getVersion and the version checks).
 * This build has a fixed version and nothing to prepare, so it does nothing.
 */
final class AppInit {
    private AppInit() {
    }

    static void init() {
    }
}
