// Stand-in for the host IDE's XCollection: describes how a collection setting is stored.
package com.intellij.util.xmlb.annotations

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class XCollection(
    val style: Style = Style.v1,
    val propertyElementName: String = "",
    val elementTypes: Array<KClass<*>> = [],
) {
    @Suppress("EnumEntryName")
    enum class Style { v1, v2 }
}
