/*
 * Result of a video deletion: the video the request named and the request's ApiError status.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.ApiError;

public class VideoDeletedEvent extends ResultEvent<Video2> {

	public VideoDeletedEvent(Video2 video2, ApiError response) {
		super(video2, response);
	}
}
