// Stand-in for the host IDE's OptionTag: names the stored option of a setting and its converter.
package com.intellij.util.xmlb.annotations

import com.intellij.util.xmlb.Converter
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class OptionTag(val value: String = "", val converter: KClass<out Converter<*>> = Converter::class)
