// Stand-in for the host IDE's XmlSerializerUtil: copies the state fields of one bean into another.
package com.intellij.util.xmlb

import java.lang.reflect.Modifier

object XmlSerializerUtil {
    @JvmStatic
    fun <T> copyBean(from: T, to: T) {
        var cls: Class<*>? = from!!::class.java
        while (cls != null && cls != Any::class.java) {
            for (f in cls.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
                f.isAccessible = true
                f.set(to, f.get(from))
            }
            cls = cls.superclass
        }
    }
}
