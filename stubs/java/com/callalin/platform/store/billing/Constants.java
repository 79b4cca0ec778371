// Stand-in for the platform account SDK: the store's billing error codes.
package com.callalin.platform.store.billing;

public class Constants {

    public enum ErrorCode {
        BillingVendorPurchaseUserCancel(100200),
        BillingItemNotVendorConsumedError(100201),
        /**
         * The payment was not made; the stand-in answers every payment with it unless set to paid.
         */
        BillingNotPaidError(100202);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
