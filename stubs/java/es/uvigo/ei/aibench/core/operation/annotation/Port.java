// Stand-in for the plug-in framework's Port annotation (the framework is not served by any
// registry). Kept at run time so that a host can read it.
package es.uvigo.ei.aibench.core.operation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Port {
	Direction direction();
	String name() default "";
}
