/*
 * Allocates a native solver-parameter block on construction and frees it at most once in finalize;
 * getHandle passes the raw handle to native calls such as the book's solve.
 */
package cube.survey;

import com.bratania.cubecore.CubeCoreLib;

public class SolverParams {
    private long handle;

    public SolverParams() {
        handle = CubeCoreLib.fbts_allocfbsolverparams();
    }

    public long getHandle() {
        return handle;
    }

    @Override
    protected void finalize() throws Throwable {
        if (handle != 0) {
            CubeCoreLib.fbts_deletefbsolverparams(handle);
            handle = 0;
        }
        super.finalize();
    }
}
