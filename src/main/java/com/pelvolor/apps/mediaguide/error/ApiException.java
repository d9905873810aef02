/*
 * Wraps an ApiResult so callers can throw an API failure, with its code and message, as a checked
 * exception; every constructor funnels into the last one, which uses the result's message as the
 * exception message.
 */
package com.pelvolor.apps.mediaguide.error;

/**
 * API error exception
 */
public class ApiException extends Exception {

    ApiResult mResult;

    public ApiException(int code, String message) {
        this(new ApiResult(code, message));
    }

    public ApiException(int code, String message, Exception e) {
        this(new ApiResult(code, message), e);
    }

    public ApiException(ApiResult result) {
        this(result, null);
    }

    public ApiException(ApiResult result, Exception e) {
        super(result.getMessage(), e);
        this.mResult = result;
    }

    public ApiResult getResult() {
        return this.mResult;
    }
}
