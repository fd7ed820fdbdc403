/*
 * Sends one activity report. upload builds a POST request to the activity URL from ApiUrls, passes
 * this object as its completion listener and executes it.
 */
package net.brilano.funvideo.live.report;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.ApiUrls;

public class LiveReportUploader implements ApiRequest.CompletionListener {
	public void upload() {
		ApiRequests.postActivityReport(ApiUrls.getInstance().getActivityUrl(), this).execute();
	}

	@Override
	public void onComplete(ApiRequest request, ApiResponse response) {
	}
}
