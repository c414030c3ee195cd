// Stand-in for EasyPermissions (pub.devrel:easypermissions), whose only served version takes
// AndroidX Fragments while the app passes support-library Fragments.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * A dialog that offers the app's system settings screen, for permissions the user no longer lets
 * the app ask for. Opening the settings starts them for a result under the request code; Cancel
 * hands the fragment a cancelled result under the same code.
 */
public class AppSettingsDialog {

    private final Fragment fragment;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        this.fragment = builder.fragment;
        this.requestCode = builder.requestCode;
    }

    public void show() {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle("Permissions required")
                .setMessage("Some features need permissions that were denied."
                        + " They can be granted on the app's settings screen.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", fragment.getContext().getPackageName(), null));
                        fragment.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    /**
     * Builds the dialog for a fragment.
     */
    public static class Builder {

        private final Fragment fragment;
        // the library's documented default request code
        private int requestCode = 16061;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
