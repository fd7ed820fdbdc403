/*
 * Logs upload outcomes under one App Event name and field, with the value UPLOAD, UN_UPLOAD, or
 * RE_TRY for a retry.
 */
package net.brilano.funvideo.cleanup;

public class VideoUploadLogger extends AnalyticsLogger {

    public void logVideoUploaded(final boolean uploaded) {
        logEventParam("FIDEO_RECORD_VIDEO_UPLOADED2", "RECORD_VIDEO_UPLOADED2", uploaded ? "UPLOAD" : "UN_UPLOAD");
    }

    public void logVideoRetry() {
        logEventParam("FIDEO_RECORD_VIDEO_UPLOADED2", "RECORD_VIDEO_UPLOADED2", "RE_TRY");
    }
}
