/*
 * Turns export progress into ProgressStatus updates for a listener. start() runs a main-looper
 * timer that moves the progress slowly while no real figures exist. The first report with a stage
 * above 0 stops that timer, and stage 1 and 2 values are then mapped onto the remaining range. The
 * same ProgressStatus instance is changed and passed on at every update.
 */
package com.galnovex.mipm.sdk.export;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galnovex.mipm.sdk.common.MathUtils;

public final class ProgressTracker {

	private final ProgressListener listener;
	private ProgressStatus status;
	private boolean idle = true;

	private int currentValue, maxValue, stepSize;
	private double progress;
	private Handler handler;

	public ProgressTracker(ProgressListener listener) {
		this.listener = listener;
		this.status = new ProgressStatus();
	}

	private void setProgress(double value) {
		this.progress = MathUtils.round(value * 100);
	}

	private void handleTick(Message msg) {
		if (msg.what != 1) return;

		int current = currentValue;
		int max = maxValue;
		
		currentValue = current = Math.min(max, current + stepSize);
		// current*100/10000 is current/100, and setProgress multiplies by 100 again, so progress
		// equals current; e.g. current 5 gives 5.
		setProgress((double) current * 100 / 10000);

		if (current < max) {
			msg = handler.obtainMessage(1);
			// The delay grows with the value, 48 ms times current, e.g. 240 ms at 5 and 4752 ms at
			// 99, so the ticking slows as it nears 100.
			handler.sendMessageDelayed(msg, (long) 48 * current);
		}

		status.progress = getProgress();
		notifyStatus(status);
	}

	private void notifyStatus(ProgressStatus status) {
		if (listener != null) {
			listener.onStatusChanged(status);
		}
	}

	public final double getProgress() {
		return progress;
	}

	public final void report(int stage, int count, long size, int extra, double prog,
			String message, boolean finished) {
		// if the handler is ticking, stop it, because we get the current stage
		// now.
		if (stage > 0) stop(); 

		// calculate an accurate value between 0 - 100
		if (stage == 1) {
			// Stage 1 spreads 0-100 over the range from the ticker's last value up to 90. With
			// previous 12 and prog 50, the result is 12 + 78 * 0.5 = 51.
			double previous = getProgress();
			double base = 100 - previous - 10;
			prog = previous + base * (prog / 100);
		}
		else if (stage == 2) {
			// Stage 2 fills 90-100, e.g. 40 becomes 94.
			prog = 90 + (prog / 100) * 10;
		}

		status.stage = stage;
		status.count = count;
		status.size = size;
		status.extra = extra;
		status.progress = MathUtils.round(prog, 1);
		status.message = message;
		status.finished = finished;
		
		notifyStatus(status);
	}

	public final void start() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					handleTick(msg);
				}
			};
		}

		// tick from the last maximum up to 100
		currentValue = maxValue; 
		maxValue = 100;
		// Integer division: from 0 the step is 1. A second start without stop() begins at 100 with
		// step 0 and ticks only once.
		stepSize = (100 - currentValue) / 100;

		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 48);
		idle = false;
	}

	public final void stop() {
		if (idle) return;
		handler.removeMessages(1);
		// Resetting maxValue to 0 makes the next start() tick from 0 again. The last progress
		// value is kept, and stage 1 reports build on it.
		currentValue = 0;
		maxValue = 0;
		stepSize = 0;
		idle = true;
	}
}
