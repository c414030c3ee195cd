/*
 * Runs the billing flows through the Checkout library for a lifetime in-app product and the
 * subscription ids in ProSkus. Each flow except requestPurchase first calls disconnectCameraWifi
 * from the base class. When that returns true, the flow shows a wait spinner and waits for a
 * network on a background executor, then runs itself again on the main thread, or shows the
 * product-not-found dialog on timeout. Inventory loads rebuild the shared skus list, which the
 * purchase paths read to decide whether product data is complete. Purchase state is saved to the
 * preferences store. The checkout starts in the constructor; handleActivityResult and stop forward
 * to it.
 */
package com.telteren.myk.util;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.event.DiscoveryEvent;
import com.telteren.myk.settings.ProMembershipBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

import timber.log.Timber;

public class ProPurchaseHandler extends CameraWifiHelper {
    private final ActivityCheckout checkout;

    /**
     * Holds the lifetime sku, if found, followed by one entry per subscription id, and an entry is
     * null when that lookup failed. The list starts empty, so contains(null) is false until a load
     * leaves a gap.
     */
    private List<Sku> skus = new ArrayList<>(ProSkus.PRO_PRODUCT_IDS.size());

    public ProPurchaseHandler(@Nonnull FragmentActivity activity) {
        super(activity);
        checkout = Checkout.forActivity(activity, App.getInstance().getBilling());
        checkout.start();
    }

    /**
     * With showDialog true, a loaded user with no purchase sees the purchase dialog and missing
     * data shows the not-found dialog. With showDialog false, prefs are only updated.
     */
    @Override
    public void loadInventory(final ProMembershipBaseFragment fragment, final boolean showDialog,
                               final String skuType) {
        // The wait-for-network path is taken only when an earlier load left a null sku, a dialog
        // is wanted and disconnectCameraWifi returns true; the first call, with an empty list,
        // never takes it.
        if (skus.contains(null) && showDialog && disconnectCameraWifi()) {
            fragment.showNetworkWaitProgress();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    waitForNetwork(new CameraWifiHelper.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    // Runs the whole method again on the main thread, so the null
                                    // check and loading guard are applied anew.
                                    loadInventory(fragment, showDialog, skuType);
                                }
                            });
                        }

                        @Override
                        public void onTimeout() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    showProductNotFoundDialog();
                                }
                            });
                        }
                    });
                }
            });
            // Returning here keeps the inventory load below from starting before the network is
            // back.
            return;
        }

        // A call made while a load is in flight does nothing; it is dropped, not queued.
        if (loading.compareAndSet(false, true)) {
            // A user already stored as pro gets the dialog hidden before the result arrives.
            if (prefs.isInAppBilling()) {
                fragment.hideDialog();
            }

            checkout.makeInventory().load(
                    Inventory.Request.create()
                            .loadAllPurchases()
                            .loadSkus(ProductTypes.IN_APP, "pro_lifetime")
                            .loadSkus(ProductTypes.SUBSCRIPTION, ProSkus.PRO_PRODUCT_IDS),
                    new Inventory.Callback() {
                        @Override
                        public void onLoaded(@Nonnull final Inventory.Products products) {
                            final Inventory.Product subscriptionPro = products.get(ProductTypes.SUBSCRIPTION);
                            final Inventory.Product inAppPro = products.get(ProductTypes.IN_APP);
                            final Sku skuLifetime = inAppPro.getSku("pro_lifetime");
                            Timber.i("loadInventory() => product size: %s, product data: %s", products.size(), inAppPro);
                            Timber.i("loadInventory() => product size: %s, subscription data: %s", products.size(), subscriptionPro);

                            // The list is rebuilt on each load, so a missing lifetime sku makes it
                            // one shorter and a missing subscription adds a null; either fails the
                            // completeness test of size equal to ALL_PRO_PRODUCT_IDS with no
                            // nulls.
                            skus.clear();
                            if (skuLifetime != null) {
                                skus.add(skuLifetime);
                            }

                            for (final String s : ProSkus.PRO_PRODUCT_IDS) {
                                skus.add(subscriptionPro.getSku(s));
                            }

                            // Complete data with a purchase of either product type marks the user
                            // as pro, whatever showDialog is.
                            if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size())
                                    && !skus.contains(null)
                                    && (isAnySkuPurchased(subscriptionPro)
                                    || isAnySkuPurchased(inAppPro))) {
                                fragment.hideDialog();
                                prefs.setInAppBilling(true);
                                Timber.i("loadInventory() => some pro membership is purchased");
                            } else if (showDialog) {
                                // With a dialog wanted, complete data means not purchased, so the
                                // purchase dialog opens unless expired; incomplete data shows the
                                // not-found dialog.
                                if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size()) && !skus.contains(null)) {
                                    if (!expired) {
                                        showPurchaseDialog(fragment, skuType);
                                    }
                                } else {
                                    Timber.i("loadInventory() => sku is not available, probably there is no internet connection");
                                    showProductNotFoundDialog();
                                }
                            } else if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size())
                                    && !skus.contains(null)
                                    && (!isAnySkuPurchased(subscriptionPro)
                                    || !isAnySkuPurchased(inAppPro))) {
                                fragment.onPurchaseDismissed();
                                prefs.setInAppBilling(false);
                                Timber.i("loadInventory() => pro membership is expired or canceled");
                            }

                            // Clearing the guard lets the next loadInventory call start a load.
                            loading.set(false);
                        }
                    });
        }
    }

    /**
     * Unlike loadInventory, this waits for a network whenever disconnectCameraWifi returns true,
     * not only after a failed load, and it never shows the purchase dialog.
     */
    @Override
    public void checkProMembership(@NonNull final ProMembershipBaseFragment fragment) {
        // Wait for a usable network and retry; on timeout report the product as unavailable.
        if (disconnectCameraWifi()) {
            fragment.showNetworkWaitProgress();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    waitForNetwork(new CameraWifiHelper.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    // Runs the check again from the top on the main thread once a
                                    // network is available.
                                    checkProMembership(fragment);
                                }
                            });
                        }

                        @Override
                        public void onTimeout() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    showProductNotFoundDialog();
                                }
                            });
                        }
                    });
                }
            });
            return;
        }

        // This load does not take the loading flag, so it can run alongside loadInventory.
        checkout.makeInventory().load(
                Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.IN_APP, "pro_lifetime")
                        .loadSkus(ProductTypes.SUBSCRIPTION, ProSkus.PRO_PRODUCT_IDS),
                new Inventory.Callback() {
                    @Override
                    public void onLoaded(@Nonnull final Inventory.Products products) {
                        final Inventory.Product subscriptionPro = products.get(ProductTypes.SUBSCRIPTION);
                        final Inventory.Product inAppPro = products.get(ProductTypes.IN_APP);
                        final Sku skuLifetime = inAppPro.getSku("pro_lifetime");
                        Timber.i("loadInventory() => product size: %s, product data: %s", products.size(), subscriptionPro);

                        skus.clear();
                        if (skuLifetime != null) {
                            skus.add(skuLifetime);
                        }

                        for (final String s : ProSkus.PRO_PRODUCT_IDS) {
                            skus.add(subscriptionPro.getSku(s));
                        }

                        // Same outcome rules as loadInventory without a dialog: complete and
                        // purchased sets pro, complete and not purchased clears it, and incomplete
                        // changes nothing.
                        if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size())
                                && !skus.contains(null)
                                && (isAnySkuPurchased(subscriptionPro)
                                || isAnySkuPurchased(inAppPro))) {
                            fragment.hideDialog();
                            prefs.setInAppBilling(true);
                            Timber.i("loadInventory() => some pro membership is purchased");
                        } else if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size())
                                && !skus.contains(null)
                                && (!isAnySkuPurchased(subscriptionPro)
                                || !isAnySkuPurchased(inAppPro))) {
                            fragment.onPurchaseDismissed();
                            prefs.setInAppBilling(false);
                            Timber.i("loadInventory() => pro membership is expired or canceled");
                        }

                        // The loading flag is cleared here even though this method never set it,
                        // which also releases the guard of a loadInventory load still in flight.
                        loading.set(false);
                    }
                });
    }

    /**
     * On success the user is stored as pro, the dialog closes, analytics and the AppsFlyer event
     * are sent, and a DiscoveryEvent is posted on the bus.
     */
    @Override
    public void startPurchase(@NonNull final ProMembershipBaseFragment fragment, @NonNull final String sku, @NonNull final String skuType) {
        if (disconnectCameraWifi()) {
            fragment.showNetworkWaitProgress();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    waitForNetwork(new CameraWifiHelper.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    startPurchase(fragment, sku, skuType);
                                }
                            });
                        }

                        @Override
                        public void onTimeout() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.hideNetworkWaitProgress();
                                    showProductNotFoundDialog();
                                }
                            });
                        }
                    });
                }
            });
            return;
        }

        // Stops silently when the last load left a missing sku; an empty list, before any load,
        // does not block the purchase.
        if (skus.contains(null))
            return;

        checkout.startPurchaseFlow(skuType, sku, null,
                new RequestListener<Purchase>() {
                    @Override
                    public void onSuccess(@Nonnull final Purchase purchase) {
                        // Saves pro state before touching the UI, so it is stored even if the
                        // fragment calls fail.
                        prefs.setInAppBilling(true);
                        fragment.hideDialog();
                        fragment.getAnalyticsTracker().logExecutedFunction("New Premium Account");

                        Timber.i("startPurchaseFlow() => purchase succeed => purchased sku: %s, response: %s", sku, purchase);
                        MainThreadBus.getInstance().post(new DiscoveryEvent());
                        trackPurchase(purchase);
                    }

                    @Override
                    public void onError(final int response, @Nonnull final Exception e) {
                        Timber.i("startPurchaseFlow() => purchase failed => selectedSku: %s, response code: %s, response message: %s", sku, response, ResponseCodes.toString(response));
                        // Only a user cancel posts a DiscoveryEvent; every other error is just
                        // logged.
                        if (response == ResponseCodes.USER_CANCELED) {
                            MainThreadBus.getInstance().post(new DiscoveryEvent());
                        }
                    }
                });
    }

    @Override
    public void requestPurchase(ProMembershipBaseFragment fragment, String productType) {
        // Complete data opens the purchase dialog at once, without the expired check loadInventory
        // applies; otherwise a dialog-showing load fetches the data first.
        if ((skus.size() == ProSkus.ALL_PRO_PRODUCT_IDS.size()) && !skus.contains(null)) {
            showPurchaseDialog(fragment, productType);
        } else {
            loadInventory(fragment, true, productType);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results come back through the activity, so the checkout only sees them if this
        // is called from onActivityResult.
        checkout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void stop() {
        checkout.stop();
    }

    /**
     * Tests every known sku against the given product, whatever its type, skips null entries and
     * returns true at the first purchased one.
     */
    private boolean isAnySkuPurchased(final Inventory.Product product) {
        for (final Sku s : skus) {
            if (s != null && product.isPurchased(s)) {
                Timber.i("isAnySkuPurchased() => %s pro membership is purchased", s.id.code);
                return true;
            }
        }
        return false;
    }

    private void showPurchaseDialog(ProMembershipBaseFragment fragment, String skuType) {
        // Only the size is checked here; callers rule out null entries first, since reading s.id
        // on a null would throw.
        if (skus.size() != ProSkus.ALL_PRO_PRODUCT_IDS.size()) return;
        final Map<String, String> skuAmount = new HashMap<>();

        // Maps each sku code to its price for the membership screen; two skus with the same code
        // would keep only the later price.
        for (final Sku s : skus) {
            skuAmount.put(s.id.code, s.price);
        }
        FragmentNavigator.showProMembership(activity.getSupportFragmentManager(), fragment, skuAmount, skuType);
    }

    /**
     * Reports the purchase to AppsFlyer: the payload is sent in the revenue field, the sku as
     * content type, the order id as content id, and the currency is always USD.
     */
    private void trackPurchase(Purchase purchase) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, purchase.payload);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, purchase.sku);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchase.orderId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
    }
}
