// Stand-in for the platform account SDK: one product of the store catalog.
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingProduct {

    /**
     * 1 when the product can be bought.
     */
    public int valid;

    public String productId;

    public String localizedTitle;

    public String localizedDescription;

    public String localizedPrice;

    public String priceCurrencyCode;

    public long priceAmountMicros;
}
