// Stand-in for the platform account SDK: what one payment is for.
package kr.co.callalin.npaccount.billing;

import org.json.JSONObject;

public class NXPPaymentInfo {
    private final String productId;
    private JSONObject meta;
    private JSONObject servicePayload;

    public NXPPaymentInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setMeta(JSONObject meta) {
        this.meta = meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public void setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
    }
}
