package events;

/**
 * Empty class; the finalize override only forwards to super.finalize().
 */
public class FinalStub
{

    public FinalStub()
    {

    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


}
