// The program's start on this machine (README: tools/start.sh): the stand-in camera on 127.0.0.1,
// the host's part of the phone (PhoneHost), then the app as Android starts it: App.onCreate (done
// by Robolectric from the manifest when the application is first asked for) and MainActivity from
// its launcher intent. It waits until the home screen shows the connected camera, prints the texts
// on the screen and writes a screenshot to target/start-screen.png. Not a test: surefire runs it only when asked by name.
package standin.host;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteren.myk.MainActivity;
import com.telteren.myk.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInCamera camera = new StandInCamera();
        camera.start(PhoneHost.CAMERA_HOST);
        try {
            Application app = PhoneHost.startApp(new BillingServiceStandIn());
            PhoneHost.joinCameraWifi(app);

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, MainActivity.class.getName());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
            controller.setup();
            MainActivity activity = controller.get();

            long end = System.currentTimeMillis() + 60_000;
            TextView ssid;
            do {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                ssid = activity.findViewById(R.id.tv_camera_ssid);
            } while ((ssid == null || !ssid.getText().toString().contains(PhoneHost.CAMERA_SSID))
                    && System.currentTimeMillis() < end);
            System.out.println(ssid != null && ssid.getText().toString().contains(PhoneHost.CAMERA_SSID)
                    ? "Connected to the camera " + PhoneHost.CAMERA_SSID : "The camera did not connect within 60 s");

            View root = activity.getWindow().getDecorView();
            System.out.println("Texts on the screen:");
            printTexts(root);
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            camera.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
