/*
 * Forwards each Timer tick to the thread that built the task, which must have a Looper, usually
 * the main thread.
 */
package ru.vellavio.adwired;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

abstract public  class MainThreadTimerTask extends TimerTask {
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			executeInMainThread();
		}
	};
	
	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}
	
	abstract public void executeInMainThread();
	

}
