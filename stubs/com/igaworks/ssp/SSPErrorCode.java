// Stand-in for the reward-video ad SDK's error code.
package com.igaworks.ssp;

public class SSPErrorCode {
    private final String message;

    public SSPErrorCode(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
