// Stand-in for the in-app billing result (billing is not had here): a response code and its message.
package app.vendor.billing.util;

public class BillingResult {

    public static final int OK = 0;

    public int response;
    public String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
