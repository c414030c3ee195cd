package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.BillingServiceStandIn;
import testsupport.AppHarness;
import testsupport.Wait;

/**
 * Buying Pro from the home screen. The store's billing stand-in sells nothing, so the app stays
 * free; a purchase the store reports as owned carries no signature the app's placeholder key
 * could verify, so Checkout drops it and the app stays free as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPurchaseJobTest {
    private final AppHarness harness = new AppHarness();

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

        // buying leaves the camera's Wi-Fi for the phone's mobile data, on which the store answers
        assertTrue(buyLifetime.performClick());
        Wait.until("the phone leaves the camera's Wi-Fi", () -> !App.getInstance().getGoProApi().isWifiConnected());
        // "not bought": the app searches the camera again, the phone joins it and the home screen shows it
        String connected = harness.activity.getString(R.string.connected_title);
        Wait.until("the camera connected again", 30, () -> harness.top() instanceof MainFragment
                && App.getInstance().getGoProApi().isWifiConnected()
                && connected.equals(((TextView) harness.view(R.id.wifi_state)).getText().toString()));
        assertFalse(new VideoPreferencesStore(RuntimeEnvironment.getApplication()).isInAppBilling());
        assertEquals(View.VISIBLE, harness.view(R.id.upgrade_to_pro_layout).getVisibility());

        // and a download works again
        harness.click(R.id.download_layout);
        Wait.until("the camera's media show", () -> harness.top() instanceof MediaDownloadFragment
                && ((RecyclerView) harness.view(R.id.rv_media_list)).getChildCount() > 0);
        assertTrue(((RecyclerView) harness.view(R.id.rv_media_list)).getChildAt(0).performClick());
        harness.click(R.id.download_low_layout);
        File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/download/photos");
        Wait.until("the newest file (a photo) is downloaded", () -> photos.list() != null && photos.list().length == 1);
    }

    @Test
    public void aStorePurchaseWithoutAVerifiableSignatureDoesNotMakeTheAppPro() throws Exception {
        harness.start(new OwnsLifetime()).awaitConnected();

        // a verified purchase would hide the upsell instead of offering the products
        openProProducts();
        assertFalse(new VideoPreferencesStore(RuntimeEnvironment.getApplication()).isInAppBilling());
        assertEquals(View.VISIBLE, harness.view(R.id.upgrade_to_pro_layout).getVisibility());
    }

    /** "Upgrade to Pro": the store's products are offered. */
    private void openProProducts() throws Exception {
        harness.click(R.id.upgrade_to_pro_layout);
        Wait.until("the Pro products show", () -> harness.top() instanceof ProMembershipFragment);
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
