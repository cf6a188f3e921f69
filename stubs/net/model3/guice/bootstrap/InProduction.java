// Stand-in for net.model3.guice.bootstrap.InProduction (not served by any registry): binding annotation of the
// Boolean telling whether the application runs in production.
package net.model3.guice.bootstrap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.google.inject.BindingAnnotation;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface InProduction {
}
