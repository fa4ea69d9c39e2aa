// The host stand-in's reader of the plugin's META-INF/plugin.xml (and of the files its <depends config-file>
// names): registers services, listeners, actions and groups, and extensions at once; keeps tool windows and
// startup activities for each opened project (openProject). Prints one line per registration.
package com.intellij.launcher

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import java.awt.EventQueue
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
    private val loader = PluginXml::class.java.classLoader
    private val toolWindows = mutableListOf<Element>()
    private val activities = mutableListOf<String>()
    private val projectListeners = mutableListOf<Element>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val registered = mutableSetOf<String>()

    /** The actions and groups declared at the top of <actions>, in order, for the launcher's menu. */
    val topActions = mutableListOf<AnAction>()

    /** The first keystroke of each action's keyboard shortcut (Swing KeyStroke text, e.g. "control shift X"). */
    val shortcuts = mutableMapOf<AnAction, String>()

    /** Reads META-INF/plugin.xml from the classpath and registers what it declares (once per JVM). */
    @JvmStatic
    fun register(resource: String = "META-INF/plugin.xml") {
        if (!registered.add(resource)) return
        val url = loader.getResource(resource) ?: error("$resource not on the classpath")
        val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
        // Unlike the host, which reads a <depends config-file> only when the plugin it names is
        // present, this reads the file whenever it is on the classpath and never checks the
        // dependency.
        for (section in root.children()) when (section.tagName) {
            "extensions" -> section.children().forEach(::extension)
            "applicationListeners" -> section.children().forEach { guard(it) { listen(ApplicationManager.getApplication(), it) } }
            "projectListeners" -> projectListeners += section.children()
            "actions" -> section.children().forEach { guard(it) { action(it, null)?.let(topActions::add) } }
            "depends" -> section.attr("config-file")?.let { file ->
                if (loader.getResource("META-INF/$file") != null) register("META-INF/$file")
            }
        }
    }

    private fun extension(e: Element) {
        val impl = e.attr("serviceImplementation") ?: e.attr("implementation") ?: e.attr("implementationClass") ?: e.attr("instance")
        // Other extensions are instantiated here as soon as they are registered, while the host
        // creates extension instances only when their extension point is first queried.
        when (e.tagName) {
            "applicationService", "projectService" -> {
                val map = if (e.tagName == "applicationService") ServiceContainer.appServices else ServiceContainer.projectServices
                map[e.attr("serviceInterface") ?: impl!!] = impl!!
                println("registered ${e.tagName.removeSuffix("Service")} service ${e.attr("serviceInterface") ?: impl} -> $impl")
            }
            "toolWindow" -> {
                toolWindows += e.also { println("registered tool window ${e.attr("id")} (${e.attr("factoryClass")})") }
                val id = e.attr("id")!!
                // as the host does: an action that shows the tool window, named after its id
                ActionManager.getInstance().registerAction("Activate${id.replace(" ", "")}ToolWindow", object : AnAction(id) {
                    override fun actionPerformed(e: AnActionEvent) {
                        e.project?.let { ToolWindowManager.getInstance(it).getToolWindow(id)?.activate(null) }
                    }
                })
            }
            "postStartupActivity" -> activities += impl!!.also { println("registered startup activity $it") }
            else -> if (impl != null) runCatching { Extensions.add(e.tagName, create(impl)) }
                .onSuccess { println("registered extension ${e.tagName} $impl") }
                .onFailure { println("skipped extension ${e.tagName} $impl: $it") }
        }
    }

    private fun listen(owner: ComponentManager, e: Element) {
        val topic = Topic(Class.forName(e.attr("topic"), true, loader))
        val cls = Class.forName(e.attr("class"), true, loader)
        val ctor = cls.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
        val listener = if (ctor != null && owner is Project) ctor.newInstance(owner) else create(cls.name)
        @Suppress("UNCHECKED_CAST")
        owner.messageBus.connect().subscribe(topic as Topic<Any>, listener)
        println("registered listener ${cls.name} on ${topic.listenerClass.name}")
    }

    private fun action(e: Element, group: DefaultActionGroup?): AnAction? {
        val manager = ActionManager.getInstance()
        val action = when (e.tagName) {
            "action" -> create(e.attr("class")!!) as AnAction
            "group" -> (e.attr("class")?.let { create(it) } ?: DefaultActionGroup(e.attr("text"), e.attr("popup") == "true"))
                .also { g -> e.children().forEach { guard(it) { action(it, g as? DefaultActionGroup) } } } as AnAction
            "reference" -> manager.getAction(e.attr("ref") ?: e.attr("id")!!)
            "separator" -> null.also { group?.addSeparator() }
            else -> null
        } ?: return null
        e.attr("text")?.let { if (action.templatePresentation.text == null) action.templatePresentation.text = it }
        e.attr("description")?.let { if (action.templatePresentation.description == null) action.templatePresentation.description = it }
        e.attr("icon")?.let { if (action.templatePresentation.icon == null) action.templatePresentation.icon = IconLoader.getIcon(it, action.javaClass) }
        if (e.tagName != "reference") e.attr("id")?.let {
            manager.registerAction(it, action)
            println("registered ${e.tagName} $it (${action.javaClass.name})")
        }
        group?.add(action)
        // Only the first keystroke of a keyboard shortcut is kept, and only for the first shortcut
        // of an action; second-keystroke, the keymap attribute and mouse shortcuts are ignored,
        // while the host adds each one to its keymap.
        for (child in e.children()) when (child.tagName) {
            "add-to-group" -> (manager.getAction(child.attr("group-id")!!) as? DefaultActionGroup)?.add(action)
            "keyboard-shortcut" -> child.attr("first-keystroke")?.let { shortcuts.putIfAbsent(action, it) }
        }
        return action
    }

    /** Opens [path] as a project with the plugin's project listeners, tool windows and startup activities. */
    @JvmStatic
    fun openProject(path: String): Project {
        val project = ProjectManager.getInstance().loadAndOpenProject(path)
        projectListeners.forEach { guard(it) { listen(project, it) } }
        EventQueue.invokeAndWait {
            for (e in toolWindows) guard(e) {
                val id = e.attr("id")!!
                val toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(id, e.attr("icon")?.let { IconLoader.getIcon(it, javaClass) })
                val factory = create(e.attr("factoryClass")!!) as ToolWindowFactory
                factory.init(toolWindow)
                // The content is built as soon as the project opens, while the host calls
                // createToolWindowContent only when the tool window is first shown.
                factory.createToolWindowContent(project, toolWindow)
                println("opened tool window $id")
            }
        }
        for (name in activities) scope.launch {
            try {
                (create(name) as ProjectActivity).execute(project)
                println("ran startup activity $name")
            } catch (t: Throwable) {
                println("failed startup activity $name: $t")
            }
        }
        return project
    }

    /** Runs [block]; a failure of one declaration is printed and the others still get registered. */
    private fun guard(e: Element, block: () -> Unit) = try {
        block()
    } catch (t: Throwable) {
        println("failed <${e.tagName}> ${e.attr("id") ?: e.attr("class") ?: ""}: $t")
        t.printStackTrace()
    }

    private fun create(className: String): Any {
        val cls = Class.forName(className, true, loader)
        runCatching { return cls.getField("INSTANCE").get(null) }
        return cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    }

    private fun Element.attr(name: String): String? = getAttribute(name).ifEmpty { null }

    private fun Element.children(): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
}
