package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.MainActivity;
import com.telteren.myk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.StandInCamera;
import standin.host.BillingServiceStandIn;
import standin.host.PhoneHost;

/**
 * Starts the program as the start does (stand-in camera, the phone's host part, MainActivity from
 * its launcher intent) and drives its screens.
 */
public class AppHarness {
    public final StandInCamera camera = new StandInCamera();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** The host's part, then the app from its launcher intent. */
    public AppHarness start() throws Exception {
        return start(new BillingServiceStandIn());
    }

    public AppHarness start(BillingServiceStandIn billing) throws Exception {
        camera.start(PhoneHost.CAMERA_HOST);
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.pointCameraAddressHere();
        PhoneHost.mountStorage();
        PhoneHost.grantPermissions(app);
        PhoneHost.joinCameraWifi(app);
        PhoneHost.registerBilling(app, billing);
        return launch();
    }

    /** The app from its launcher intent, on whatever host part the caller has set up. */
    public AppHarness launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        return this;
    }

    /** Waits until the home screen shows the connected camera. */
    public AppHarness awaitConnected() throws Exception {
        Wait.until("the home screen shows the camera", 30, () -> {
            TextView ssid = activity.findViewById(R.id.tv_camera_ssid);
            return ssid != null && ssid.getText().toString().contains(PhoneHost.CAMERA_SSID);
        });
        return this;
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        camera.stop();
    }

    public <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    /** Clicks a view as the user does, then lets the main looper run. */
    public void click(int id) {
        View view = view(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is not clickable", view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The fragment shown in the activity's container. */
    public Fragment top() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
