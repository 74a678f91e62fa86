package com.prilano.radio.android.utils;

import android.os.AsyncTask;

/**
 * This class catches exceptions thrown while the background work
 * of an asynctask runs.
 * 
 * After the background work, onComplete is called first, then
 * onException if an exception occurred, otherwise onResult.
 * 
 * Developers who inherit from this class should implement onExecuteInBackground 
 * instead of doInBackground method.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	/**
	 * This method is final so subclasses cannot skip the catch. On failure the exception is stored
	 * and null is returned.
	 */
	protected final Result doInBackground(Params... params) {
        try {
            return onExecuteInBackground(params);
        } catch (final Exception e) {
            ex = e;
            e.printStackTrace();
            Logger.debug(SafeAsyncTask.class, e.toString());
            return null;
        }
    }
	
	abstract protected Result onExecuteInBackground(Params... params) throws Exception;
    
    protected void onResult(Result result) {
    }
    
    protected void onComplete(){
    }

    protected void onException(Exception ex) {
    }
    
    /**
     * The exception is set on the background thread and read in onPostExecute on the main thread.
     */
    private Exception ex;

	@Override
	protected final void onPostExecute(Result result) {
		// onComplete always runs before onException or onResult.
		onComplete();
		// handle exceptions occurred in asynctask
		if(ex != null){
			onException(ex);
		} else {
			onResult(result);
		}
	}
}
