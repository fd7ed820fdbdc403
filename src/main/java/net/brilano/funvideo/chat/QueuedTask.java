/*
 * Base of a task run by a TaskQueue. enqueue adds the task and starts the head if the head is
 * idle; start marks the task running and calls execute. The subclass must call finish once, which
 * reports to the queue, and the queue then calls onSucceeded or onFailed and moves on.
 */
package net.brilano.funvideo.chat;

public abstract class QueuedTask {
	private TaskQueue queue;
	private boolean running;
	
	public void enqueue(TaskQueue queue) {
		this.queue = queue;
		queue.add(this);
		queue.startNext();
	}
	
	protected boolean isRunning() {
		return running;
	}
	
	protected void start() {
		running = true;
		execute();
	}
	
	public void finish(boolean success) {
		if ( success ) {
			succeed();
		} else {
			fail();
		}
	}
	
	protected void cancel() {
		// Only a running task gets onCancelled; one still waiting in the queue is just dropped
		// when cancelAll clears the queue.
		if ( running ) {
			running = false;
			onCancelled();
		}
	}
	
	protected void succeed() {
		running = false;
		queue.onTaskFinished(true);
	}
	
	protected void fail() {
		running = false;
		queue.onTaskFinished(false);
	}
	
	public void onCancelled() {}
	protected void onSucceeded() {}
	protected void onFailed() {}
	protected abstract boolean shouldKeep();
	protected abstract void execute();
}
