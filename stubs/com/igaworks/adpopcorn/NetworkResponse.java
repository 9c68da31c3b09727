// Stand-in for the offerwall SDK's NetworkResponse: the outcome of one NetworkClient request.
package com.igaworks.adpopcorn;

public class NetworkResponse {
    private final boolean error;
    private final boolean success;
    private final String body;

    NetworkResponse(boolean error, boolean success, String body) {
        this.error = error;
        this.success = success;
        this.body = body == null ? "" : body;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBody() {
        return body;
    }
}
