// Stand-in for net.java.dev.properties.jdbc.handlers.DefaultTypeHandler (bean-properties, not served by any registry): names the type handler of the annotated value type.
package net.java.dev.properties.jdbc.handlers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultTypeHandler {
	@SuppressWarnings("rawtypes")
	Class<? extends TypeHandler> value();
}
