// Stand-in for net.java.dev.properties.annotations.VirtualProperty (bean-properties, not served by any registry): exposes a getter or a plain field as a property.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface VirtualProperty {
}
