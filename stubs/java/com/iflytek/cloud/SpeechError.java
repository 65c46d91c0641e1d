// Stands in for iFlytek MSC's SpeechError: the code and description of a failed recognition.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** No speech was heard before the start-of-speech time-out. */
    public static final int ERROR_NO_SPEECH = 1;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The description, followed by the code when asked for. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (错误码:" + errorCode + ")" : getMessage();
    }
}
