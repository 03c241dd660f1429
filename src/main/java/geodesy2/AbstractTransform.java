package geodesy2;

import app.files.SqliteHelper;
import util.CoordOriginWriter;
import java.lang.ref.WeakReference;

/**
 * Base for stored transforms. transformId -1 means no database record, and transformCode and
 * transformAlias start as SYSTEM.NONE.
 */
public abstract class AbstractTransform implements ProjectionHost2 {

    protected WeakReference<ProjectionContext> contextRef;
    protected WeakReference<SqliteHelper> databaseRef;

    protected boolean resolved;

    protected int transformId;
    protected String transformCode;
    protected String transformAlias;

    /**
     * Constructor with the container of the transform. It sets up
     * all the initial values of the transform.
     *
     * @param provider the container of this system
     */
    public AbstractTransform(ProjectionContext provider ) {
        super();

        this.contextRef = new WeakReference<ProjectionContext>(provider);
        this.databaseRef = new WeakReference<SqliteHelper>(provider.getEllipsoidSource());

        this.resolved = false;

        this.transformId = -1;
        // setCode succeeds only while CoordOriginWriter.isEmpty holds for the current code, so a
        // code can be assigned once.
        this.transformCode = "SYSTEM.NONE";
        this.transformAlias = "SYSTEM.NONE";
    }

    /**
     * Retrieves the container of this object.
     *
     * @return the container of this object
     */
    @Override
    public ProjectionContext getContext() {
        return this.contextRef.get();
    }

    /**
     * Returns the alias of the transform.
     *
     * @return the alias of this transform
     */
    public String getAlias() {
        return this.transformAlias;
    }

    /**
     * Returns the database ID of the transform, or -1 if none is set.
     *
     * @return the ID of the transform in the database, or -1
     */
    public int getTransformId() {
        return this.transformId;
    }

    /**
     * Checks if the transform code is empty or temporary.
     *
     * @return {@code true} if the code is empty or temporary; {@code false} otherwise.
     */
    public boolean isUndefined(){
        if(CoordOriginWriter.isEmpty(this.transformCode)) return true;

        if(CoordOriginWriter.isTemporary(this.transformCode)) return true;

        return false;
    }

    /**
     * Changes the state to {@code resolved}.
     */
    public void markResolved(){
        this.resolved = true;
    }

    /**
     * Refused while the code is empty or temporary. An alias equal to the current one, ignoring
     * case, is kept with the new spelling; any other passes through translate. Ends with
     * loadParams, which may write to the database.
     */
    public boolean setAlias(String alias){

        boolean success = !this.isUndefined();
        if(!success) return false;

        // Initialize transform alias.
        if(this.transformAlias.compareToIgnoreCase(alias) == 0){
            this.transformAlias = alias;
        }else{
            this.transformAlias = this.translate(alias);
        }

        success = this.loadParams();

        return success;
    }

    /**
     * Sets the ID of the transform to the given value.
     *
     * @param id the ID of the transform in the database
     */
    public void setTransformId(int id){
        this.transformId = id;
    }

    /**
     * A null uid throws NullPointerException from trim. A code that is blank after trimming is
     * rejected.
     */
    public boolean setCode(String uid) {
        if ( CoordOriginWriter.isEmpty(this.transformCode) == false ) return false;

        this.transformCode = uid.trim();

        if ( CoordOriginWriter.isEmpty(this.transformCode) ) return false;

        return this.loadParams();
    }

    /**
     * Clears the resolved state and optionally reloads the parameters.
     *
     * @param force     a flag to indicate if the parameters should be reloaded
     * @return {@code true} if the parameters were updated successfully or no reload was requested; {@code false} if the reload failed
     */
    public boolean refresh(boolean force) {
        // The flag is cleared before reloading so loadParams does not return early on it.
        this.resolved = false;
        return (force) ? this.loadParams() : true;
    }

    /**
     * Returns the code of this transform.
     *
     * @return the code of the transform
     */
    @Override
    public String getName() {
        return this.transformCode;
    }

    /**
     * Loads or stores the parameters of the transform.
     */
    protected abstract boolean loadParams();
}
