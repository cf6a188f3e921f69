// Stand-in for net.java.dev.properties.annotations.Bean (bean-properties, not served by any registry): names the type handler that persists values of the annotated type.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.java.dev.properties.jdbc.handlers.TypeHandler;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bean {
	@SuppressWarnings("rawtypes")
	Class<? extends TypeHandler> typeHandler() default TypeHandler.class;
}
