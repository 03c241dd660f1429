package events;

/**
 * Pairs a command with a flag. The fields are not final, so subclasses may change them.
 */
public class FlaggedTarget
{
    protected commands.Command target;
    protected boolean flag;
    public FlaggedTarget(commands.Command cmd, boolean flg)
    {
        target = cmd;
        flag = flg;
    }
    public boolean getFlag()
    {
        return flag;
    }
    public commands.Command getTarget()
    {
        return target;
    }
}
