// Stand-in for EasyPermissions (pub.devrel:easypermissions), whose only served version takes
// AndroidX Fragments while the app passes support-library Fragments.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters to run when every permission asked under the given request
 * code has been granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    int value();
}
