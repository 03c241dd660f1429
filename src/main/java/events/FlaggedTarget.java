/*
 * Pairs an app.command.Command with a boolean flag, both set in the constructor and read back
 * through getters.
 */
package events;

public class FlaggedTarget
{
    protected app.command.Command target;
    protected boolean flag;
    public FlaggedTarget(app.command.Command cmd, boolean flg)
    {
        target = cmd;
        flag = flg;
    }
    public boolean getFlag()
    {
        return flag;
    }
    public app.command.Command getTarget()
    {
        return target;
    }
}
