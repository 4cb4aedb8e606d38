// Stand-in for NoHttp's Response, written for this app: the parsed body, the HTTP status
// (-1 when no response came) and the exception of a failed request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final int responseCode;
    private final T result;
    private final Exception exception;

    Response(int responseCode, T result, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return responseCode;
    }

    /**
     * Null after a success; the network error, or an IOException naming the HTTP status.
     */
    public Exception getException() {
        return exception;
    }
}
