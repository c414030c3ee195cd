package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;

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

    private boolean hosted;

    /** The host's part, then the app from its launcher intent. */
    public AppHarness start() throws Exception {
        return start(new BillingServiceStandIn());
    }

    public AppHarness start(BillingServiceStandIn billing) {
        host(billing);
        return launch();
    }

    /** The stand-in camera and the phone's host part; the app itself starts here (App.onCreate). */
    public Application host() {
        return host(new BillingServiceStandIn());
    }

    public Application host(BillingServiceStandIn billing) {
        if (!hosted) {
            try {
                camera.start(PhoneHost.CAMERA_HOST);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PhoneHost.joinCameraWifi(hostOffTheCameraNetwork(billing));
            hosted = true;
        }
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's host part with the phone on no network; the app itself starts here. */
    public static Application hostOffTheCameraNetwork(BillingServiceStandIn billing) {
        return PhoneHost.startApp(billing);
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

    /** A finger's tap on the window at the middle of where the view given lies, then the main looper runs. */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The screen of this type among the shown ones (another may be open above it), or null. */
    public <T extends Fragment> T shown(Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The fragment shown in the activity's container. */
    public Fragment top() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
