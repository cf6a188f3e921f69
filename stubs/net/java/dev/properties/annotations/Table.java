// Stand-in for net.java.dev.properties.annotations.Table (bean-properties, not served by any registry): maps a bean class to a table.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name() default "";

	/** Prefix of column names given by suffix. */
	String prefix() default "";

	/** When true, changed beans of this type are written on commit without an explicit update. */
	boolean useDirtyChecking() default true;

	/** Second level cache time to live such as "0 seconds"; empty for the cache default. */
	String cacheTimeout() default "";
}
