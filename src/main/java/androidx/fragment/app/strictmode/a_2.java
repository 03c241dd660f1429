package androidx.fragment.app.strictmode;

/** A fragment strict-mode policy whose listener the shared runnable notifies of a violation. */
public final class a_2 {
    private a_2() {
    }

    public interface b_2 {
        void a(Violation violation);
    }

    public static final class c_2 {
        private final b_2 listener;

        public c_2(b_2 listener) {
            this.listener = listener;
        }

        public b_2 b() {
            return listener;
        }
    }
}
