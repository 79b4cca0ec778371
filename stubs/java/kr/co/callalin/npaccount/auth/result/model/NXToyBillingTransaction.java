// Stand-in for the platform account SDK: one payment as the store reports it.
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingTransaction {

    public enum State {
        PaymentCompleted
    }

    public State state;

    public String productId;

    public String stampId;

    public String stampToken;

    public String servicePayload;
}
