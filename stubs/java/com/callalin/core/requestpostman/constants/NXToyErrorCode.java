// Stand-in for the platform account SDK: the account error codes its callers test for.
package com.callalin.core.requestpostman.constants;

public enum NXToyErrorCode {
    USING_NPSN_USER_NEED_RESOLVE(1001),
    WITHDRAWAL_PROCESSING_BY_THE_USER(1002),
    /**
     * Asked for the user before any sign-in, or after a logout.
     */
    NOT_LOGGED_IN(1003);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
