package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.edit.awaitTrue
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.Component
import java.awt.Container
import java.io.File

/** The host makes the factory once, so its init block registers what all projects share once. */
private val factory by lazy { CopilotChatToolWindowFactory() }

/** The chat tool window of a project opened on [dir], made by the plugin's factory as the host makes it. */
fun openChatToolWindow(dir: File): ToolWindow {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
    val toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(CopilotChatToolWindow.ID, null)
    factory.init(toolWindow)
    return toolWindow
}

/** Waits until the tool window's tabs pass [check], on the EDT; fails after 30 seconds. */
fun ToolWindow.await(check: (ToolWindow) -> Boolean) = awaitTrue(onEdt = true) { check(this) }

/** The Chat tab, once it shows. */
fun ToolWindow.chatTab(): ChatSessionTransitionalComponent {
    await { it.contentManager.contents.firstOrNull()?.component is ChatSessionTransitionalComponent }
    return contentManager.contents[0].component as ChatSessionTransitionalComponent
}

fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())

inline fun <reified T> Component.find(): List<T> = all().filterIsInstance<T>()
