/*
 * Opens the activity's retry dialog for the task's output path; CropTask and CropCallback post it
 * to the UI thread.
 */
package cn.galvivo.module_publish.activity;

public class RetryPromptRunnable implements Runnable {
	private final CropCallback callback;

	public RetryPromptRunnable(CropCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.task.activity.showRetryDialog(callback.task.outputPath);
	}
}
