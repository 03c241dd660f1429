package cube.survey;

import com.bratania.cubecore.CubeCoreLib;

/**
 * Owns the native book handle, which finalize deletes. The stations and points handed out hold
 * this book, so it is not finalized while they are in use.
 */
public class SurveyBook {
    private long handle;

    public SurveyBook() {
        handle = CubeCoreLib.fbts_allocatefbook();
    }

    public SurveyPoint addPoint() {
        long handle = CubeCoreLib.fbts_addpoint(this.handle);
        if (handle == 0) {
            return null;
        }
        return new SurveyPoint(this, handle);
    }

    public SurveyStation addStation() {
        long handle = CubeCoreLib.fbts_addstation(this.handle);
        if (handle != 0) {
            // Kind 1 marks a station. Measures are built with kind 0.
            return new SurveyStation(this, handle, 1);
        }

        return null;
    }

    public SurveyStation getMeasureByIndex(int index) {
        long handle = CubeCoreLib.fbts_getmeasurebyindex(this.handle, index);
        if (handle != 0) {
            return new SurveyStation(this, handle, 0);
        }

        return null;
    }

    public int getMeasureCount() {
        return CubeCoreLib.fbts_getmscount(handle);
    }

    public boolean solveSurvey(SolverParams params) {
        return CubeCoreLib.fbts_solvesurvey(handle, params.getHandle());
    }

    @Override
    protected void finalize() throws Throwable {
        if (handle != 0) {
            CubeCoreLib.fbts_deletebook(handle);
            handle = 0;
        }
        super.finalize();
    }
}
