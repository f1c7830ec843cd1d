package com.dallanex.huafubao.view;

import android.os.SystemClock;

/** @description: CountDownButton的倒计时事件
 */
final class CountDownTask implements Runnable{

	private CountDownButton button;
	
	CountDownTask(CountDownButton button){
		this.button = button;
	}
	
	public final void run() {
		if (button.stopped) {
            return; // if has been canceled, then return
        }
        
        // Checked before decrementing, so the tick after the label shows (0) restores the button.
        if (button.remainingSeconds <= 0) { // if time is up, then restore the button states
            if (button.resetAction != null) {
                button.resetAction.restore(button);
            }
            return;
        }
        
        // count down the time
        button.remainingSeconds--;
        button.setText(button.label + " (" + button.remainingSeconds + ")");
        
        button.invalidate(); // invalidate the view
        
        // re-post the task at the start of the next second
        long curTime = SystemClock.uptimeMillis();
        // Rounds up to the next whole second of uptime, e.g. 12345 becomes 13000; an exact 13000
        // becomes 14000, so a tick never repeats instantly.
        long nextTime = curTime + (1000 - (curTime % 1000)); // next passed
        button.handler.postAtTime(button.countDownTask, nextTime); // post next tick
	}

}
