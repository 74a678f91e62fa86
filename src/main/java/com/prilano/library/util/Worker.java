/*
 * Runs one onRun call on a dedicated background thread and hands its result to onComplete on the
 * thread whose Looper the Worker was constructed on. start queues a WorkerRunnable on a
 * single-thread executor, which posts message 0 with the result, or message 1 if cancel was set
 * before it began. WorkerHandler calls onComplete for message 0 only, then shuts down and nulls
 * the pool and resets both flags, so each Worker runs at most once. Both inner classes hold the
 * Worker weakly, so if the Worker has been collected they do nothing.
 */
package com.prilano.library.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Performs a task on a single background thread and delivers the result through a Handler.
 */
public abstract class Worker
{
    //=========================================================================
	//  DATA
	//=========================================================================

    private boolean          mIsRunning;
    /**
     * Volatile because cancel writes it on the caller's thread while WorkerRunnable reads it on
     * the pool thread; it is checked only before onRun starts, never during it.
     */
    private volatile boolean mCancel;
    //threading
    private ExecutorService  mPool;
    private final WorkerHandler mHandler;
    private final int        mPriority;//priority of the background thread

    //=========================================================================
	//  PUBLIC
	//=========================================================================

    public Worker(final int priority)
    {
        mPriority = priority;
        // Handler() binds to the constructing thread's Looper, so the Worker must be created on a
        // thread that has one, such as the main thread.
        mHandler = new WorkerHandler(this);
        mPool = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(final Runnable runnable)
            {
                final Thread thread = new Thread(runnable);
                // mPriority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY;
                // otherwise setPriority throws IllegalArgumentException when the thread is
                // created.
                thread.setPriority(mPriority);
                return thread;
            }
        });
    }

    public Worker start()
    {
        mIsRunning = true;
        mPool.execute(new WorkerRunnable(this));
        return this;
    }

    public Worker cancel()
    {
        mCancel = true;
        return this;
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    //=========================================================================
	//  ABSTRACT
	//=========================================================================

    public abstract Object onRun();

    public abstract void onComplete(final Object data);

    //=========================================================================
	//  INNER
	//=========================================================================

    private static final class WorkerRunnable
            implements Runnable
    {
        private final WeakReference<Worker> mWorker;

        private WorkerRunnable(final Worker worker)
        {
            mWorker = new WeakReference<Worker>(worker);
        }

        @Override
        public void run()
        {
            final Worker worker = mWorker.get();
            if (worker != null)
            {
                if (!worker.mCancel)
                {
                    final Object data = worker.onRun();
                    worker.mHandler.sendMessage(Message.obtain(worker.mHandler, 0, data));
                }
                else
                {
                    worker.mHandler.sendMessage(Message.obtain(worker.mHandler, 1, null));
                }
            }
        }
    }//~WorkerRunnable

    private static final class WorkerHandler
            extends Handler
    {
        private final WeakReference<Worker> mWorker;

        private WorkerHandler(final Worker worker)
        {
            mWorker = new WeakReference<Worker>(worker);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            if (mWorker.get() != null)
            {
                final Worker worker = mWorker.get();
                if (msg.what == 0)
                {
                    worker.onComplete(msg.obj);
                }
                // Runs for both message kinds, so a cancelled run also frees its thread and clears
                // the running flag.
                worker.mPool.shutdown();
                worker.mPool = null;
                worker.mCancel = false;
                worker.mIsRunning = false;
            }
        }
    }//~WorkerHandler

}
