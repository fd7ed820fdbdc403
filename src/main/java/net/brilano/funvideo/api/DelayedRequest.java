/*
 * An ApiRequest that can wait before it runs, measure itself and react to the reply. execute
 * either sleeps on the calling thread or posts to the handler, and checks cancellation before it
 * hands over to ApiRequest.execute. A CustomTimer, if set, starts in onBeforeSend and finishes in
 * onResponseReceived with validity and status code. An unauthorized reply posts a
 * SessionRequestEvent. A shared BodyTypeCheckCallback runs after the normal response callbacks.
 */
package net.brilano.funvideo.api;

import android.util.Log;

import net.brilano.funvideo.analytics.BodyTypeCheckCallback;
import net.brilano.funvideo.performance.CustomTimer;
import net.brilano.funvideo.session.event.SessionRequestEvent;

public class DelayedRequest extends ApiRequest {
	/**
	 * The delay is in milliseconds, the unit of both Thread.sleep and Handler.postDelayed. The
	 * default of zero, or any negative value, means no wait.
	 */
	private int delay;
	protected CustomTimer timer;
	private BodyTypeCheckCallback bodyTypeCheck;
	/**
	 * A single static instance used by every DelayedRequest, so any state it holds is shared
	 * across requests.
	 */
	private static BodyTypeCheckCallback DEFAULT_CALLBACK = new BodyTypeCheckCallback();

	DelayedRequest() {
		// Each request starts with a retry limit of zero.
		setMaxRetries(0);
		bodyTypeCheck = DEFAULT_CALLBACK;
	}

	public DelayedRequest setTimer(CustomTimer timer) {
		this.timer = timer;
		return this;
	}

	public DelayedRequest setDelay(int delay) {
		this.delay = delay;
		return this;
	}

	@Override
	public void execute() {
		// A delay below 1, including the default 0, goes straight to ApiRequest.execute.
		if (delay < 1) {
			super.execute();
			return;
		}

		if (debug) {
			Log.d("ApiLogX", "api delay: " + delay);
		}

		// Without a handler the delay blocks the calling thread
		if (handler == null) {
			// An interrupted sleep keeps the thread's interrupt status and ends the delay early;
			// cancellation is checked when the delay ends.
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			// Cancellation is only checked after the wait. A cancel during the sleep stops the
			// send but not the sleep.
			if (!isCanceled()) {
				super.execute();
			}
		} else {
			// postDelayed runs the Runnable on the handler's thread after delay ms.
			// DelayedRequest.super.execute calls ApiRequest.execute, not this override, so the
			// delay is not applied twice.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isCanceled()) {
						DelayedRequest.super.execute();
					}
				}
			}, delay);
		}
	}

	@Override
	protected void onBeforeSend() {
		super.onBeforeSend();
		// timer is null unless setTimer was called, as it is for the timed video feeds and
		// sign-in.
		if (timer != null) {
			timer.start();
		}
	}

	@Override
	protected void onResponseReceived(ApiResponse response) {
		super.onResponseReceived(response);

		// The timer is finished with the reply's validity and status code.
		if (timer != null)
			timer.finish(response.isValid(), response.getStatus().getCode());

		// An unauthorized response asks for a new session
		if (response.isUnauthorized()) {
			// The event carries this request.
			new SessionRequestEvent(this).post();
		}
	}

	@Override
	protected void notifyResponseCallbacks(ApiRequest request, ApiResponse response) {
		// super.notifyResponseCallbacks runs first, so the body-type check sees the response after
		// the request's own response callbacks.
		super.notifyResponseCallbacks(request, response);

		if (bodyTypeCheck != null) {
			bodyTypeCheck.handle(request, response);
		}
	}
}
