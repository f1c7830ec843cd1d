package com.dallanex.huafubao.http;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly. A collected target counts as cancelled and as done.
 */
public final class WeakGuard {
    private final WeakReference ref;

    public WeakGuard(GuardedTarget target) {
	ref = new WeakReference(target);
    }

    public final boolean cancel(boolean forced) {
	GuardedTarget target = (GuardedTarget) ref.get();
	return ((target == null) || target.cancel(forced));
    }

    /**
     * Returns true and clears the reference once the target is gone, cancelled or finished.
     */
    public final boolean releaseIfDone() {
	GuardedTarget target = (GuardedTarget) ref.get();
	boolean isDone = (target == null) || target.isCancelled();
	if (!isDone) {
	    target = (GuardedTarget) ref.get();
	    isDone = (target == null) || target.isFinished();
	}

	if (isDone) {
	    ref.clear();
	}

	return isDone;
    }
}
