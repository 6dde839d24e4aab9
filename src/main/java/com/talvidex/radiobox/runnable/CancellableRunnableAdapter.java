/*
 * Base for cancellable runnables: setCancel sets an atomic flag, which any thread can read through
 * isCanceled, and then calls the subclass cancel hook.
 */
package com.talvidex.radiobox.runnable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableRunnableAdapter implements Runnable {
	private AtomicBoolean canceled = new AtomicBoolean(false);
	
	public void setCancel() {
		canceled.set(true);
		cancel();
	}
	
	public boolean isCanceled() {
		return canceled.get();
	}
	
	public abstract void cancel();
}
