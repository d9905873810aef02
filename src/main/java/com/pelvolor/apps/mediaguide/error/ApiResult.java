package com.pelvolor.apps.mediaguide.error;

/**
 * Code and message of a failed API call.
 */
public class ApiResult {

    private int code;
    private String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
