/*
 * Callback for GridIndex.findNearest. VisitState passes each supplier in and carries the found,
 * accepted and stop flags back.
 */
package spatial;

public interface Visitor {
    public void visit(VisitState st);

    public final static class VisitState {
        public Supplier supplier  = null;
        public boolean found    = false;
        public boolean accepted = false;
        public boolean stop     = false;
        public Object  value    = null;

        public VisitState(Object value) {
            super();
            this.value = value;
        }
    }
}
