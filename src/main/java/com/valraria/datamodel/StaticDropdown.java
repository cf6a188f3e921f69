/*
 * Runtime-retained marker annotation for types, with no members, placed on StageTransition and
 * UserRole.
 */
package com.valraria.datamodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface StaticDropdown {

}
