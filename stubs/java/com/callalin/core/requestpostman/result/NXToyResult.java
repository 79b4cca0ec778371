// Stand-in for the platform account SDK: the result every account and billing call answers with.
package com.callalin.core.requestpostman.result;

public class NXToyResult {

    /**
     * 0 means success; any other value is an error code.
     */
    public int errorCode;

    public String errorText;

    public String replyCode;

    public int requestTag;

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "", 0);
    }

    public NXToyResult(int errorCode, String errorText, String replyCode, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.replyCode = replyCode;
        this.requestTag = requestTag;
    }
}
