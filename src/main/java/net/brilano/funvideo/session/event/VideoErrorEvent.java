/*
 * A video result that carries only an ApiError status; its value is always null.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.ApiError;

public class VideoErrorEvent extends ResultEvent<Video2> {

	public VideoErrorEvent(ApiError response) {
		super(null, response);
	}
}
