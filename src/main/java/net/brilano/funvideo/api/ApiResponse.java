/*
 * Holds the outcome of one call: an ApiError status, the OkHttp response when one was received,
 * and a body that callbacks replace step by step. For example, the body goes from raw bytes to an
 * envelope to a decrypted entity. The status checks delegate to ApiError, and the links map starts
 * empty and is handed out as a mutable map.
 */
package net.brilano.funvideo.api;

import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse {
    private Object body;
    private ApiError status;
    private Map<String, String> links;
    private Response rawResponse;

    /**
     * rawResponse is null for failures built in onFailure or handleException, so getHeader on such
     * a response throws NullPointerException.
     */
    protected ApiResponse(Response rawResponse, ApiError status) {
        this.status = status;
        this.rawResponse = rawResponse;
        links = new HashMap<String, String>();
    }

    public String getHeader(String name) {
        return this.getHeaderOrDefault(name, null);
    }

    public String getHeaderOrDefault(String name, String defValue) {
        return this.rawResponse.header(name, defValue);
    }

    public boolean isNetworkError() {
        return getStatus().isNetworkError();
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public boolean isUnauthorized() {
        return getStatus().getCode() == 401;
    }

    public String getLink(String rel) {
        return links.get(rel);
    }

    public ApiError getStatus() {
        return status;
    }

    /**
     * Unchecked cast; the caller's expected type has to match what the last callback stored.
     */
    public <E> E getBody() {
        return (E) body;
    }

    public int getStatusCode() {
        return getStatus().getCode();
    }

    public boolean isValid() {
        return getStatus().isSuccess();
    }

    public Map<String, String> getLinks() {
        return links;
    }

}
