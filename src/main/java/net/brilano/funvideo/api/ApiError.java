package net.brilano.funvideo.api;

/**
 * Status of an API call: the HTTP status code and message, or one of the negative codes below for
 * a call that got no usable response.
 */
public class ApiError {
    public static final ApiError UNKNOWN_ERROR = new ApiError(-1, "Unknown error");
    public static final ApiError RESPONSE_ERROR = new ApiError(-2, "Response error");
    public static final ApiError NETWORK_ERROR = new ApiError(-3, "Network error");
    public static final ApiError UNKNOWN_HOST = new ApiError(-4, "Unknown host");
    public static final ApiError TIMEOUT = new ApiError(-5, "Timeout");
    public static final ApiError DEFAULT_ERROR = new ApiError(-6, "Error");

    private final int code;
    private final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /**
     * True when the call failed in the network, so that it may be tried again.
     */
    public boolean isNetworkError() {
        return this == NETWORK_ERROR || this == UNKNOWN_HOST || this == TIMEOUT;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
