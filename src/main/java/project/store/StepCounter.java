/*
 * Mutable holder of a single public int that starts at 1.
 */
package project.store;

public class StepCounter {

    public int value = 1;
}
