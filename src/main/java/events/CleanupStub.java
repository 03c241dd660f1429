package events;

/**
 * Empty class whose finalizer only delegates to the superclass finalizer.
 */
public class CleanupStub
{

    public CleanupStub()
    {

    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


}
