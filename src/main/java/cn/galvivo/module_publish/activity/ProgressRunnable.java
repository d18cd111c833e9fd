/*
 * Sets the progress dialog message on the main thread; multiplying before dividing keeps integer
 * precision, so current 30 of total 120 shows 25%.
 */
package cn.galvivo.module_publish.activity;

class ProgressRunnable implements Runnable {
	private final CropCallback callback;
	private final long current;
	private final long total;

	ProgressRunnable(CropCallback callback, long current, long total) {
		this.callback = callback;
		this.current = current;
		this.total = total;
	}

	@Override
	public void run() {
		callback.task.activity.progressDialog.setMessage("正在处理视频 " + (current * 100 / total) + "%");
	}
}
