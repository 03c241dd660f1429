/*
 * Holds one tutorial step: the string resource shown in the step bubble and, for a delayed step,
 * the delay in milliseconds that showNextStep uses to schedule its timers.
 */
package app.tutorial;

public class TutorialStep
{
    protected int     textRes   = 0;
    protected boolean delayed   = false;
    protected int     delayMs   = 0;


    public TutorialStep(int textRes)
    {
        this.textRes = textRes;
    }


    public TutorialStep(int textRes, boolean delayed, int delayMs)
    {
        this.textRes = textRes;
        this.delayed = delayed;
        this.delayMs = delayMs;
    }
}
