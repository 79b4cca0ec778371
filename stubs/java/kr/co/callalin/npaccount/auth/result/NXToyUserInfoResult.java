// Stand-in for the platform account SDK: the result of a user info request.
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyUserInfoResult extends NXToyResult {

    /**
     * The portal account; null for a user without one.
     */
    public static class NKUserInfo {
        public long NexonSN;
        public String NexonID;
        public String HiddenLoginId;
        public int Age;
    }

    public static class NPSNUserInfo {
        public long npsn;
        public String name;
    }

    public static class ResultSet {
        public NKUserInfo nkUserInfo;
        public NPSNUserInfo npsnUserInfo = new NPSNUserInfo();
        public String npToken;
        public String npaCode;
        /**
         * 0 when the user agreed to push messages.
         */
        public int pushAgree;
    }

    public ResultSet result = new ResultSet();

    public NXToyUserInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
