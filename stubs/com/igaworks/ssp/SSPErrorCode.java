// Stand-in for the reward-video ad SDK's error code.
package com.igaworks.ssp;

public class SSPErrorCode {
    public static final int NO_AD = 1;
    private final int code;
    private final String message;

    public SSPErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
