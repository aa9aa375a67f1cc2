/*
 * Runtime-retained method marker that maps an operation to a sub-path; only Uri is required, and
 * the rest default to empty or false. CIAuthentication's info, for example, sets Authentication
 * true and ResourceCode "*".
 */
package th.co.lanravex.cde.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CIOperation {

    public String Name() default "";

    public String Uri();

    public boolean Authentication() default false;
    
    public String ResourceCode() default "";

    public String ReturnName() default "";

    public String Description() default "";

    public boolean OnSiteMap() default false;
}
