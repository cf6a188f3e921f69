// Stand-in for net.java.dev.properties.annotations.Attributes (bean-properties, not served by any registry): display metadata of a property.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface Attributes {
	String displayName() default "";
}
