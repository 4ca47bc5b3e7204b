// Stand-in for an in-app purchase (billing is not had here): the store never makes one; only a test builds one.
package app.vendor.billing.util;

public class InAppPurchase {

    public String signature;
    public String payload;

    public InAppPurchase(String signature, String payload) {
        this.signature = signature;
        this.payload = payload;
    }
}
