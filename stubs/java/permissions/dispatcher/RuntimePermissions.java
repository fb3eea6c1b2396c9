// Stand-in for PermissionsDispatcher 3.x's @RuntimePermissions. No annotation processor runs here;
// the dispatcher classes are checked in beside the activities.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
