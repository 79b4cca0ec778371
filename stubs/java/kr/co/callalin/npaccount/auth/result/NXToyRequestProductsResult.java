// Stand-in for the platform account SDK: the result of a product request.
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

public class NXToyRequestProductsResult extends NXToyResult {

    public static class ResultSet {
        public List<NXToyBillingProduct> products = new ArrayList<NXToyBillingProduct>();
    }

    public ResultSet result = new ResultSet();

    public NXToyRequestProductsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
