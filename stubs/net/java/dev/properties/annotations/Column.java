// Stand-in for net.java.dev.properties.annotations.Column (bean-properties, not served by any registry): maps a property to one or more table columns.
package net.java.dev.properties.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.java.dev.properties.jdbc.handlers.TypeHandler;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface Column {
	/** Full column name(s), comma separated for references to beans with composite keys; a leading '!' marks a column written by another property. */
	String name() default "";

	/** Appended to the table prefix when no name is given. */
	String suffix() default "";

	boolean key() default false;

	/** Position of this property among the key columns; 0 keeps declaration order. */
	int compositeKeySequence() default 0;

	/** Column length, 0 when not declared. */
	long length() default 0;

	/** A java.sql.Types constant, Integer.MIN_VALUE when not declared. */
	int sqlType() default Integer.MIN_VALUE;

	@SuppressWarnings("rawtypes")
	Class<? extends TypeHandler> typeHandler() default TypeHandler.class;
}
