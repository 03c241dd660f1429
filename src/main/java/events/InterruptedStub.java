package events;

/**
 * Posted on the EventBus when the attitude solution changes (SolutionManager).
 */
public class InterruptedStub
{
}
