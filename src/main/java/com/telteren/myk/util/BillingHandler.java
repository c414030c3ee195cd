/*
 * Abstract base for the billing flows. It holds the activity, the preferences store and a handler
 * on the main looper, which subclasses use to bring background results back to the UI thread. It
 * also holds a shared loading flag so only one inventory load runs at a time, and an expired flag
 * that callers set and clear. Subclasses supply inventory loading, membership checks, the purchase
 * flow, activity-result forwarding and shutdown.
 */
package com.telteren.myk.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.settings.ProMembershipBaseFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class BillingHandler {
    /**
     * Not final, so it may become null later; showProductNotFoundDialog checks for that before
     * building a dialog.
     */
    protected FragmentActivity activity;
    /**
     * Atomic so that compareAndSet lets exactly one caller start a load; whoever sets it must
     * clear it when the load finishes.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * In ProPurchaseHandler this flag stops loadInventory from opening the purchase dialog while
     * it is set.
     */
    protected boolean expired;
    protected final VideoPreferencesStore prefs;
    /**
     * Bound to the main looper, so runnables posted from executor threads run on the UI thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BillingHandler(@Nonnull final FragmentActivity activity) {
        this.activity = activity;
        prefs = new VideoPreferencesStore(App.getInstance());
    }

    protected void showProductNotFoundDialog() {
        if (activity == null) return;

        // The dialog cannot be cancelled by back or an outside tap, and the OK listener does
        // nothing, so pressing OK only dismisses it.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.purchase_product_not_found_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    public abstract void loadInventory(final ProMembershipBaseFragment fragment,
                                        final boolean showDialog,
                                        final String skuType);

    public abstract void checkProMembership(@NonNull final ProMembershipBaseFragment fragment);

    public abstract void startPurchase(@NonNull final ProMembershipBaseFragment fragment, @NonNull final String sku, @NonNull final String skuType);

    public abstract void requestPurchase(ProMembershipBaseFragment fragment, final String skuType);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void stop();

    public void markExpired() {
        expired = true;
    }

    public void clearExpired() {
        expired = false;
    }
}
