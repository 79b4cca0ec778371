// Stand-in for the platform account SDK: the result of a payment or a restore.
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

public class NXToyBillingResult extends NXToyResult {

    public static class ResultSet {
        public List<NXToyBillingTransaction> billingTransactions = new ArrayList<NXToyBillingTransaction>();
    }

    public ResultSet result = new ResultSet();

    public NXToyBillingResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
