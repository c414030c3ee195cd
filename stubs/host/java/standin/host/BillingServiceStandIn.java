// Stand-in for the Play store's billing service (IInAppBillingService, the AIDL interface that the
// served Checkout library ships and binds to); the store is absent on this host. It answers that
// billing is supported, gives details for the products asked, owns no purchase and answers every
// purchase as not made, so the app stays unpaid. Only code among the tests may change what it owns.
package standin.host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers billing calls with fixed bundles: made-up details for each asked product, purchases only
 * from ownedPurchases.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int DEVELOPER_ERROR = 5;

    /** The products this user owns, as the store's purchase JSON: none. */
    protected List<String> ownedPurchases(String type) {
        return new ArrayList<>();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? OK : DEVELOPER_ERROR;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (int i = 0; skus != null && i < skus.size(); i++) {
            String sku = skus.get(i);
            // Made-up prices: product i costs (i+1)·4.99 USD, so the second is $9.98, not the
            // store's set price.
            long micros = (i + 1) * 4_990_000L;
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$"
                    + micros / 1_000_000 + "." + micros / 10_000 % 100 + "\",\"price_amount_micros\":" + micros
                    + ",\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\",\"description\":\"" + sku + "\""
                    + ("subs".equals(type) ? ",\"subscriptionPeriod\":\"P1M\"" : "") + "}");
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(ownedPurchases(type));
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            skus.add(purchase.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1"));
            // Empty signatures, where the store signs each purchase's data.
            signatures.add("");
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    /** Every purchase ends as not made. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // USER_CANCELED with no BUY_INTENT, where the store returns a pending intent for its
        // purchase flow.
        return answer(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        return answer(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        return answer(USER_CANCELED);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Always DEVELOPER_ERROR, where the store consumes an owned purchase.
        return DEVELOPER_ERROR;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    private static Bundle answer(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
