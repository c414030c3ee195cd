package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.host.BillingServiceStandIn;
import testsupport.AppHarness;
import testsupport.Wait;

/**
 * J24: buy Pro from the home screen. The store's billing stand-in sells nothing, so the app stays
 * free; a purchase the store reports as owned carries no signature the app's placeholder key
 * could verify, so Checkout drops it and the app stays free as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPurchaseJobTest {
    private final AppHarness harness = new AppHarness();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void buyingProThatTheStoreAnswersAsNotBoughtLeavesTheAppFree() throws Exception {
        harness.start().awaitConnected();

        openProProducts();
        ViewPager pager = harness.view(R.id.view_pager_memberships);
        assertEquals("lifetime, yearly, half-year and monthly plans", 4, pager.getAdapter().getCount());
        View buyLifetime = pager.findViewWithTag(0);
        assertEquals("the store's price of pro_lifetime", "$4.99",
                ((TextView) ((View) buyLifetime.getParent()).findViewById(R.id.tv_price)).getText().toString());

        assertTrue(buyLifetime.performClick());
        // the store answers "not bought": the app searches the camera again (its Wi-Fi back on)
        Wait.until("the camera is searched again", () -> wifi().isWifiEnabled());
        assertTrue(harness.top() instanceof MainFragment);
        assertFalse(new VideoPreferencesStore(app).isInAppBilling());
        assertEquals(View.VISIBLE, harness.view(R.id.upgrade_to_pro_layout).getVisibility());
    }

    @Test
    public void aStorePurchaseWithoutAVerifiableSignatureDoesNotMakeTheAppPro() throws Exception {
        harness.start(new OwnsLifetime()).awaitConnected();

        // a verified purchase would hide the upsell instead of offering the products
        openProProducts();
        assertFalse(new VideoPreferencesStore(app).isInAppBilling());
        assertEquals(View.VISIBLE, harness.view(R.id.upgrade_to_pro_layout).getVisibility());
    }

    /**
     * "Upgrade to Pro": the store cannot be reached over the camera's Wi-Fi (the first inventory
     * came back empty), so the app leaves it, waits for mobile data and offers the products.
     */
    private void openProProducts() throws Exception {
        harness.click(R.id.upgrade_to_pro_layout);
        Wait.until("the phone leaves the camera's Wi-Fi", () -> !wifi().isWifiEnabled());
        mobileNetworkComesUp();
        Wait.until("the Pro products show", () -> harness.top() instanceof ProMembershipFragment);
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void mobileNetworkComesUp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The store reports pro_lifetime as owned (the stand-in gives its purchases no signature). */
    static class OwnsLifetime extends BillingServiceStandIn {
        @Override
        protected List<String> ownedPurchases(String type) {
            return "inapp".equals(type)
                    ? Collections.singletonList("{\"orderId\":\"GPA.1\",\"packageName\":\"com.telteren.myk\","
                    + "\"productId\":\"pro_lifetime\",\"purchaseTime\":1,\"purchaseState\":0,"
                    + "\"purchaseToken\":\"token\"}")
                    : new ArrayList<>();
        }
    }
}
