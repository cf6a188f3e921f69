// Stand-in for net.java.dev.properties.annotations.Bidirectional (bean-properties, not served by any registry): pairs a child's reference with its parent's list by a shared name.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface Bidirectional {
	/** The association name, the same on both sides. */
	String value();

	/** True on the parent (list) side. */
	boolean parent() default false;
}
