// Stand-in for the app store's billing service, which is not here: every purchase and every query
// of the user's purchases answers "unpaid". Only a test's own call to setPaid changes the answer.
package billing;

import android.app.Activity;
import android.content.Context;

public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean paid = false;

    private StoreBilling() {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Tells whether the product is owned (restore purchase). */
    public static void queryPurchase(Context context, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }

    /** Buys the product; no store answers here, so the purchase stays unpaid. */
    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
