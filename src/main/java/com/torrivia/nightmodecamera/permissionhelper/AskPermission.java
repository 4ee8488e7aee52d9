/*
 * Marks a method with the permission string it needs, empty by default. Runtime retention lets
 * reflection read this value.
 */
package com.torrivia.nightmodecamera.permissionhelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AskPermission {

    public String permission() default "";

}
