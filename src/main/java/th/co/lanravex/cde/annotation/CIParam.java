/*
 * Runtime-retained marker that gives each method argument an external Name, such as username and
 * password on CIAuthentication.signin, plus an optional description.
 */
package th.co.lanravex.cde.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CIParam {

    public String Name();

    public String Description() default "";

}
