/*
 * Runtime-retained type marker with only an optional name and description, both empty when
 * omitted; unlike CIService, it has no Uri.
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
public @interface CIWidget {

    public String Name() default "";

    public String Description() default "";

}
