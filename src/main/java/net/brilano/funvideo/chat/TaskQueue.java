/*
 * Runs QueuedTasks one at a time in FIFO order; the head stays in the list while it runs and is
 * started only if it is not already running. On success, or on a failure of a task not kept, the
 * head is removed and the next task starts. On a kept failure the queue stops and holds the failed
 * head for a later startNext to retry.
 */
package net.brilano.funvideo.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class TaskQueue extends LinkedList<QueuedTask> {

	public void startNext() {
		if ( isHeadRunning() ) {
			return;
		}
		startHead();
	}
	
	public void cancelAll() {
		for ( QueuedTask t : this ) {
			t.cancel();
		}
		clear();
	}

	private void startHead() {
		QueuedTask head = peek();
		if ( null != head ) {
			head.start();
		}
	}

	public boolean isHeadRunning() {
		QueuedTask head = peek();
		return null != head && head.isRunning();
	}

	// Drops the tasks that need not be kept, then reports failure to every task that was queued.
	private void finishInactive() {
		ArrayList<QueuedTask> removed = new ArrayList<QueuedTask>();
		removed.addAll(this);
		
		Iterator<QueuedTask> all = iterator();
		while ( all.hasNext() ) {
			QueuedTask task = all.next();
			if ( !task.shouldKeep() ) {
				all.remove();
			}
		}
		for ( QueuedTask task : removed ) {
			task.onFailed();
		}
	}
	
	protected void onTaskFinished(boolean succeed) {
		if ( succeed ) {
			poll().onSucceeded();
			startNext();
		} else if ( peek().shouldKeep() ) {
			// Nothing is started here; the kept head waits, not running, until the next enqueue
			// calls startNext.
			finishInactive();
		} else {
			poll().onFailed();
			startNext();
		}
	}
}
