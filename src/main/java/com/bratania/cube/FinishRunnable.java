package com.bratania.cube;

/**
 * A Runnable that finishes the held SurveyTools activity when it is run.
 */
class FinishRunnable implements Runnable {
    final SurveyTools tools;

    FinishRunnable(SurveyTools tools) {
        this.tools = tools;
    }

    @Override
    public void run() {
        this.tools.finish();
    }
}
