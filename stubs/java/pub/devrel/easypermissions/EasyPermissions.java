// Stand-in for EasyPermissions (pub.devrel:easypermissions), whose only served version takes
// AndroidX Fragments while the app passes support-library Fragments.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests Android runtime permissions from support Fragments, and hands the results
 * to the receivers' callbacks and to their {@link AfterPermissionGranted} methods.
 */
public class EasyPermissions {

    /**
     * Told which of the asked permissions were granted and which were denied.
     */
    public interface PermissionCallbacks {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Told which button of the rationale dialog was pressed.
     */
    public interface RationaleCallbacks {

        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    /**
     * Before Android M every permission is granted at install time.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When everything is granted already, the result comes back at once as all granted. When the
     * system advises a rationale for any of the permissions, the rationale dialog is shown first;
     * its positive button asks, its negative button counts as a denial of all of them. Otherwise
     * the fragment asks the system.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Fragment fragment = request.fragment;
        if (hasPermissions(fragment.getContext(), request.perms)) {
            int[] grantResults = new int[request.perms.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(request.requestCode, request.perms, grantResults, fragment);
            return;
        }
        boolean showRationale = false;
        for (String perm : request.perms) {
            showRationale |= fragment.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            fragment.requestPermissions(request.perms, request.requestCode);
            return;
        }
        AlertDialog.Builder builder = request.theme > 0
                ? new AlertDialog.Builder(fragment.getContext(), request.theme)
                : new AlertDialog.Builder(fragment.getContext());
        if (request.rationale != 0) {
            builder.setMessage(request.rationale);
        }
        builder.setCancelable(false)
                .setPositiveButton(request.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragment instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) fragment).onRationaleAccepted(request.requestCode);
                        }
                        fragment.requestPermissions(request.perms, request.requestCode);
                    }
                })
                .setNegativeButton(request.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragment instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) fragment).onRationaleDenied(request.requestCode);
                        }
                        if (fragment instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) fragment).onPermissionsDenied(request.requestCode,
                                    Arrays.asList(request.perms));
                        }
                    }
                })
                .show();
    }

    /**
     * Sorts the results into granted and denied, tells each receiver that is a
     * PermissionCallbacks, and when all were granted runs each receiver's
     * {@link AfterPermissionGranted} methods for this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * A permission is permanently denied when the system no longer advises a rationale for it
     * (the user chose not to be asked again).
     */
    public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> deniedPermissions) {
        for (String perm : deniedPermissions) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("Cannot execute method " + method.getName()
                            + " because it has parameters.");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
    }
}
