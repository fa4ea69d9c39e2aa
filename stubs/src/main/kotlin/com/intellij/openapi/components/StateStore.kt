// Stand-in for the IntelliJ Platform's store of component state: each application service with @State keeps its
// state in the XML file its @Storage names, in the options folder (PathManager.getOptionsPath()). The state is read
// when the service is created and written by Application.saveSettings() (the launcher saves at exit). A state is its
// fields, by name (or the @OptionTag / @XCollection name): text, numbers, booleans, enums and what the @OptionTag
// converter turns into text, and collections and maps of such values; other fields are not stored.
package com.intellij.openapi.components

import com.intellij.openapi.application.PathManager
import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.XCollection
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

internal object StateStore {
    private val components = CopyOnWriteArrayList<PersistentStateComponent<Any>>()

    /** Loads the stored state of [service] into it, if it is a @State component, and keeps it for saving. */
    fun load(service: Any) {
        val annotation = service.javaClass.getAnnotation(State::class.java) ?: return
        @Suppress("UNCHECKED_CAST")
        val component = service as? PersistentStateComponent<Any> ?: return
        components += component
        val element = read(file(annotation))?.let { component(it, annotation.name) } ?: return
        val state = component.getState()?.javaClass?.getDeclaredConstructor()?.also { it.isAccessible = true }?.newInstance() ?: return
        for (field in fields(state)) element.options().firstOrNull { it.getAttribute("name") == name(field) }?.let { read(it, field, state) }
        component.loadState(state)
    }

    fun saveAll() {
        for (component in components) {
            val annotation = component.javaClass.getAnnotation(State::class.java)
            val state = component.getState() ?: continue
            val file = file(annotation)
            val document = read(file) ?: DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                .also { it.appendChild(it.createElement("application")) }
            component(document, annotation.name)?.let { it.parentNode.removeChild(it) }
            val element = document.createElement("component").also { it.setAttribute("name", annotation.name) }
            // Every non-null stored field is written, even one equal to its default, whereas the
            // platform's serializer leaves default values out.
            for (field in fields(state)) field.get(state)?.let { write(element, name(field), it, field) }
            document.documentElement.appendChild(element)
            file.parentFile.mkdirs()
            TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }
                .transform(DOMSource(document), StreamResult(file))
        }
    }

    private fun file(state: State) = File(PathManager.getOptionsPath(), state.storages.first().value)

    private fun read(file: File): Document? =
        if (file.isFile) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file) else null

    private fun component(document: Document, name: String): Element? =
        document.documentElement.children("component").firstOrNull { it.getAttribute("name") == name }

    /** The stored fields of [state]: its own and its superclasses', except static, transient and unstorable ones. */
    private fun fields(state: Any): List<Field> =
        generateSequence<Class<*>>(state.javaClass) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .filter { converter(it) != null || isValue(it.type) || elementTypes(it).let { types -> types.isNotEmpty() && types.all(::isValue) } }
            .onEach { it.isAccessible = true }.toList()

    private fun name(field: Field): String =
        field.getAnnotation(OptionTag::class.java)?.value?.ifEmpty { null }
            ?: field.getAnnotation(XCollection::class.java)?.propertyElementName?.ifEmpty { null } ?: field.name

    @Suppress("UNCHECKED_CAST")
    private fun converter(field: Field): Converter<Any>? =
        field.getAnnotation(OptionTag::class.java)?.converter?.java?.takeIf { it != Converter::class.java }
            ?.getDeclaredConstructor()?.also { it.isAccessible = true }?.newInstance() as Converter<Any>?

    /** The element types of a collection field, or the key and value types of a map field. */
    private fun elementTypes(field: Field): List<Class<*>> =
        if (Collection::class.java.isAssignableFrom(field.type) || Map::class.java.isAssignableFrom(field.type))
            (field.genericType as? ParameterizedType)?.actualTypeArguments?.map { (it as? Class<*>) ?: Any::class.java }.orEmpty()
        else emptyList()

    private val parsers = mapOf<Class<*>, (String) -> Any>(
        String::class.java to { s: String -> s }, Boolean::class.javaObjectType to String::toBoolean, Int::class.javaObjectType to String::toInt,
        Long::class.javaObjectType to String::toLong, Double::class.javaObjectType to String::toDouble,
    )

    private fun isValue(type: Class<*>) = type.isEnum || type.kotlin.javaObjectType in parsers

    private fun parse(text: String, type: Class<*>): Any? =
        parsers[type.kotlin.javaObjectType]?.invoke(text) ?: type.enumConstants?.firstOrNull { (it as Enum<*>).name == text }

    private fun text(value: Any): String = (value as? Enum<*>)?.name ?: value.toString()

    private fun write(element: Element, name: String, value: Any, field: Field) {
        val option = element.ownerDocument.createElement("option").also { it.setAttribute("name", name) }
        // Collection and map entries go straight under the option as item elements here, where the
        // platform's serializer nests them inside a list or map element.
        when (value) {
            is Collection<*> -> value.filterNotNull().forEach { option.item("value" to text(it)) }
            is Map<*, *> -> value.forEach { (k, v) -> if (k != null && v != null) option.item("key" to text(k), "value" to text(v)) }
            else -> option.setAttribute("value", converter(field)?.toString(value) ?: text(value))
        }
        element.appendChild(option)
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(option: Element, field: Field, state: Any) {
        val types = elementTypes(field)
        val items = option.children("item")
        val value: Any? = when {
            Map::class.java.isAssignableFrom(field.type) ->
                items.associate { parse(it.getAttribute("key"), types[0]) to parse(it.getAttribute("value"), types[1]) }
            Collection::class.java.isAssignableFrom(field.type) -> items.map { parse(it.getAttribute("value"), types[0]) }
            else -> option.getAttribute("value").let { converter(field)?.fromString(it) ?: parse(it, field.type) }
        }
        when (val current = field.get(state)) {
            is MutableMap<*, *> -> (current as MutableMap<Any?, Any?>).apply { clear(); putAll(value as Map<*, *>) }
            is MutableCollection<*> -> (current as MutableCollection<Any?>).apply { clear(); addAll(value as List<*>) }
            else -> field.set(state, if (Set::class.java.isAssignableFrom(field.type)) (value as List<*>).toMutableSet() else value)
        }
    }

    private fun Element.item(vararg attributes: Pair<String, String>) {
        appendChild(ownerDocument.createElement("item").also { item -> attributes.forEach { (k, v) -> item.setAttribute(k, v) } })
    }

    private fun Element.options() = children("option")

    private fun Element.children(tag: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }
}
