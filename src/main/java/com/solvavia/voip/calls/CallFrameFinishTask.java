/*
 * Closes the call screen from whatever thread runs it: sleeps 200 ms, then calls finish, even if
 * the sleep was interrupted.
 */
package com.solvavia.voip.calls;

final class CallFrameFinishTask implements Runnable {
    final CallFrameGUIActivity activity;
    
	CallFrameFinishTask(CallFrameGUIActivity activity) {
	        super();
        this.activity = activity;
	}

	@Override
	public final void run() {
		// Short delay before closing the call screen
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.finish();
	}

}
