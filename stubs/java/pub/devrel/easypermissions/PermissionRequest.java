// Stand-in for EasyPermissions (pub.devrel:easypermissions), whose only served version takes
// AndroidX Fragments while the app passes support-library Fragments.
package pub.devrel.easypermissions;

import android.support.v4.app.Fragment;

/**
 * A permission request made from a support Fragment: the permissions, the request code, and the
 * text and theme of the rationale dialog shown before asking again.
 */
public final class PermissionRequest {

    final Fragment fragment;
    final int requestCode;
    final String[] perms;
    final int rationale;
    final int positiveButtonText;
    final int negativeButtonText;
    final int theme;

    private PermissionRequest(Builder builder) {
        this.fragment = builder.fragment;
        this.requestCode = builder.requestCode;
        this.perms = builder.perms.clone();
        this.rationale = builder.rationale;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.theme = builder.theme;
    }

    /**
     * Builds a request; the buttons read OK and Cancel, and the dialog takes the default theme,
     * unless set.
     */
    public static final class Builder {

        private final Fragment fragment;
        private final int requestCode;
        private final String[] perms;
        private int rationale;
        private int positiveButtonText = android.R.string.ok;
        private int negativeButtonText = android.R.string.cancel;
        private int theme = -1;

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(int resId) {
            this.rationale = resId;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            this.positiveButtonText = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            this.negativeButtonText = resId;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
