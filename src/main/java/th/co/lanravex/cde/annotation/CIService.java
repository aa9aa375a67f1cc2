/*
 * Runtime-retained type marker that declares a service's required base Uri plus an optional name,
 * icon and description; CIAuthentication uses it with "/authen".
 */
package th.co.lanravex.cde.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CIService {

    public String Name() default "";

    public String Uri();

    public String Icon() default "";

    public String Description() default "";

}
