// Stand-in for the in-app billing helper (billing is not had here): setup succeeds, nothing is ever owned or bought.
package app.vendor.billing.util;

import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    public boolean debugLog;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, InAppPurchase purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    /** There is no store to ask: no purchase is owned. */
    public void refreshInventory() {
    }

    public void flagEndAsync() {
    }

    /** No purchase flow is ever started, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
