// Stand-in for net.model3.javascript.jsx.JsxCoolness (not served by any registry): marks which editor a field gets in generated UI, written from this project's callers.
package net.model3.javascript.jsx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface JsxCoolness {
	JsxEditor value();
}
