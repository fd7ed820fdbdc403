/*
 * Adapts a queued task to Android's AsyncTask. enqueue stores the arguments. When the queue starts
 * the task, runInBackground runs on a worker thread and its result reaches onResult on the main
 * thread.
 */
package net.brilano.funvideo.chat;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;

public abstract class AsyncQueuedTask<Params, Result> extends QueuedTask {
	private Params[] params;
	private ExecutorService executor;
	
	public void enqueue(TaskQueue queue, Params... params) {
		this.params = params;
		super.enqueue(queue);
	}
	
  @Override
  protected void execute() {
		AsyncTask<Params, Integer, Result> waiter = new AsyncTask<Params, Integer, Result>() {

			@Override
			protected Result doInBackground(Params... params) {
				return runInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				onResult(result);
			}
		};
		if ( null == executor ) {
			waiter.execute(params);
		} else {
			waiter.executeOnExecutor(executor, params);
		}
	}

	/**
	 * The onResult implementation must call finish; until it does, the task stays the running head
	 * and the queue starts nothing else.
	 */
	protected abstract Result runInBackground(Params... params);
	protected abstract void onResult(Result result);
}
