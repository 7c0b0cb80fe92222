/*
 * Container holding several RepeatableMark annotations applied to one type.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * repeatable的注解
 */
@Target({ElementType.TYPE})
public @interface ContainerAnnotation {

    RepeatableMark[] value();
}
