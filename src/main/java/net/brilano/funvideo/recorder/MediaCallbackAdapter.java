/*
 * Gives every media-library callback an empty body, so subclasses override only the events they
 * care about. Only crash does work, forwarding the exception to ErrorReporter.
 */
package net.brilano.funvideo.recorder;

import com.brilano.video.medialib.MediaApi;

import net.brilano.funvideo.ErrorReporter;

public class MediaCallbackAdapter implements MediaApi.MediaOperationCallback {

    @Override
    public void mergeSuccess() {
        //default implementation
    }

    @Override
    public void mergeError() {
        //default implementation
    }

    @Override
    public void getVideoThumbSuccess(String fileName) {
        //default implementation
    }

    @Override
    public void getVideoThumbError() {
        //default implementation
    }

    @Override
    public void transcodeSuccess() {
        //default implementation
    }

    @Override
    public void transcodeError() {
        //default implementation
    }

    @Override
    public void crash(Exception e) {
        ErrorReporter.handleException(e);
    }
}
