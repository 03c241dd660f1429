package sync;

/**
 * A named re-entrant lock guarding a section shared between threads: enter/begin take it, exit/end release it.
 * It is the shared-data lock of {@link base.BaseExtraData} under the name its callers use.
 */
public class Logger2 extends base.BaseExtraData {

    public Logger2(String name) {
        super(name);
    }

    public void enter(String label) {
        begin(label);
    }

    public void exit(String label) {
        end(label);
    }
}
