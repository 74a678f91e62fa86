package com.prilano.library.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Runs the subclass's run() on this handler's looper thread. The posted runnable reaches the
 * worker only through a weak reference, so once that reference is cleared, later dispatches do
 * nothing.
 */
public abstract class AsyncWorker extends Handler {
	public final Object extra;
	/**
	 * Held weakly, so subclasses must null-check context.get() inside run().
	 */
	public final WeakReference<Object> context;

	private final AsyncRunnable mAsyncRunnable;

	/**
	 * <p>Create a async worker attached to current thread's looper.</p>
	 * 
	 * @param context	The context. A {@link WeakReference} is created to avoid common Activity leak.
	 * @param extra		The extra data to passed.
	 */
	public AsyncWorker(Object context, Object extra) {
		// Uses the calling thread's looper; the platform throws if that thread has none.
		super();

		this.context = new WeakReference<Object>(context);
		this.extra = extra;

		this.mAsyncRunnable = new AsyncRunnable(this);
	}

	/**
	 * <p>Create a async worker attached to the given looper.</p>
	 * 
	 * @param looper	The looper the worker runs on.
	 * @param context	The context. A {@link WeakReference} is created to avoid common Activity leak.
	 * @param extra		The extra data to passed.
	 */
	public AsyncWorker(Looper looper, Object context, Object extra) {
		super(looper);

		this.context = new WeakReference<Object>(context);
		this.extra = extra;

		this.mAsyncRunnable = new AsyncRunnable(this);
	}

	/**
	 * <p>Async worker doesn't need to implement {@link Runnable}.</p>
	 * 
	 * <p>Instead a more simpler method {@link AsyncWorker#run()} is implemented.</p>
	 */
	public abstract void run();

	/**
	 * <p>Starts a worker.</p>
	 * 
	 * @return see {@link Handler#post(Runnable)}.
	 */
	public boolean post() {
		return post(mAsyncRunnable);
	}

	/**
	 * <p>Starts a worker.</p>
	 * 
	 * @param delay	the delay in milliseconds.
	 * 
	 * @return see {@link Handler#postDelayed(Runnable, long)}.
	 */
	public boolean postDelayed(long delay) {
		return postDelayed(mAsyncRunnable, delay);
	}

	/**
	 * <p>Remove all pending messages.</p>
	 */
	public void destroy() {
		// Clearing first makes destroy final: a later post() still enqueues, but the runnable
		// finds no worker and skips run().
		mAsyncRunnable.mAsyncWorker.clear();
		removeCallbacks(mAsyncRunnable);
	}

	private static final class AsyncRunnable implements Runnable {
		private final WeakReference<AsyncWorker> mAsyncWorker;

		private AsyncRunnable(AsyncWorker worker) {
			mAsyncWorker = new WeakReference<AsyncWorker>(worker);
		}

		@Override
		public void run() {
			final AsyncWorker worker = mAsyncWorker.get();
			if(worker != null) {
				worker.run();
			}
		}
	}
}
