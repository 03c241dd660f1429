package events;

/**
 * No-state class; its finalize override just calls the superclass finalizer.
 */
public class DisposableStub
{

    public DisposableStub()
    {

    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


}
