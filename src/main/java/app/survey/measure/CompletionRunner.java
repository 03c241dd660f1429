/*
 * Dismisses the task's dialog unless its activity is already destroyed, then marks the task's
 * worker "*end*" and runs it, printing any exception it throws.
 */
package app.survey.measure;

class CompletionRunner implements Runnable {
	
	final TpsMeasureRunner.MeasureTask task;

	CompletionRunner(final TpsMeasureRunner.MeasureTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if ( !task.activity.isDestroyed() ) {
			task.dialog.dismiss();
		}
		try {
			task.worker.name = "*end*";
			task.worker.run();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
