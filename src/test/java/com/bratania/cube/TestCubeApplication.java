package com.bratania.cube;

import com.bratania.survey.ProgramStart;

/**
 * Test host (robolectric.properties): Robolectric ends each test with onTerminate, which a device never calls.
 * Its project close waits on the point layer's lock, which a point reload still running in the background
 * holds while it waits on the project's, so the close first waits (up to a minute) for the background tasks
 * to end. The main looper is not run meanwhile, so nothing the test left queued runs at its end.
 */
public class TestCubeApplication extends CubeApplication {

    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 60_000;
        try {
            while (!ProgramStart.backgroundIdle() && System.currentTimeMillis() < end)
                Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
