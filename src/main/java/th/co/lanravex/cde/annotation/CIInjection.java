/*
 * Runtime-retained marker for fields that records a required context name and a required context
 * type, both read through reflection.
 */
package th.co.lanravex.cde.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface CIInjection {

    public String ContextName();

    public String ContextType();
}
