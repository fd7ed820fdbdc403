/*
 * One pipeline step. Request callbacks get a null response; response callbacks run only for valid
 * responses. Either kind may change the request or response.
 */
package net.brilano.funvideo.api;

public interface Callback {
    public void handle(ApiRequest request, ApiResponse response);
}
