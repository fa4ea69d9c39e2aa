// The host stand-in's menus of actions: the launcher's "Actions" menu, the right-click menus of the editor, its
// tabs and the file list (the host groups EditorPopupMenu, EditorTabPopupMenu, ProjectViewPopupMenu as plugins
// filled them), and the keyboard shortcuts of plugin.xml and the host. Entries show what each action's update()
// leaves in the presentation; a click invokes the action with the same data context.
package com.intellij.launcher

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.Editor
import java.awt.Container
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener

object ActionMenus {
    /** Adds the entries of [actions] to [menu]: a popup group is a submenu, another group is inlined. */
    fun fill(menu: Container, actions: List<AnAction>, context: DataContext, place: String) {
        for (action in actions) {
            if (action is Separator) {
                if ((menu as? JMenu)?.menuComponentCount ?: menu.componentCount > 0) menu.add(JPopupMenu.Separator())
                continue
            }
            val presentation = action.templatePresentation.copy()
            runCatching { action.update(AnActionEvent(context, presentation, place)) }
            if (!presentation.isVisible) continue
            val children = (action as? ActionGroup)?.getChildren(null)?.toList()
            val text = presentation.text ?: action.javaClass.simpleName
            when {
                children != null && !action.isPopup -> fill(menu, children, context, place)
                children != null -> menu.add(JMenu(text).also { fill(it, children, context, place) })
                else -> menu.add(JMenuItem(text).also { item ->
                    item.isEnabled = presentation.isEnabled
                    item.accelerator = PluginXml.shortcuts[action]?.let { KeyStroke.getKeyStroke(it) }
                    item.addActionListener { ActionManager.getInstance().tryToExecute(action, context, place) }
                })
            }
        }
    }

    /** A menu-bar menu, rebuilt from [actions] in the current [context] each time it opens. */
    fun menu(title: String, actions: () -> List<AnAction>, context: () -> DataContext): JMenu = JMenu(title).apply {
        addMenuListener(object : MenuListener {
            override fun menuSelected(e: MenuEvent) {
                removeAll()
                fill(this@apply, actions(), context(), ActionPlaces.MAIN_MENU)
            }
            override fun menuDeselected(e: MenuEvent) {}
            override fun menuCanceled(e: MenuEvent) {}
        })
    }

    /** A right-click on [component] shows the host group [groupId] in the [context] of that moment. */
    fun installPopup(component: JComponent, groupId: String, place: String, context: (MouseEvent) -> DataContext) {
        component.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) = show(e)
            override fun mouseReleased(e: MouseEvent) = show(e)

            private fun show(e: MouseEvent) {
                if (!e.isPopupTrigger) return
                val group = ActionManager.getInstance().getAction(groupId) as? ActionGroup ?: return
                val popup = JPopupMenu()
                fill(popup, group.getChildren(null).toList(), context(e), place)
                if (popup.componentCount > 0) popup.show(e.component, e.x, e.y)
            }
        })
    }

    /**
     * The keyboard shortcuts of plugin.xml and of the host, anywhere in the window of [root]: a key pressed there
     * runs [runShortcut]; the editor is in its data context only while the key goes to the editor.
     */
    fun installShortcuts(root: JComponent, context: () -> DataContext) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher { e ->
            val focused = DataContext { id -> context().getData(id).takeUnless { it is Editor && it.contentComponent !== e.component } }
            e.id == KeyEvent.KEY_PRESSED && SwingUtilities.getWindowAncestor(e.component) === SwingUtilities.getWindowAncestor(root) &&
                runShortcut(KeyStroke.getKeyStrokeForEvent(e), focused).also { if (it) e.consume() }
        }
    }

    /**
     * As the host does: runs the first enabled action bound to [key], the picks of the actionPromoter extensions
     * first and without the actions they suppress; false when none ran, so the key does what it does by itself.
     */
    fun runShortcut(key: KeyStroke, context: DataContext): Boolean {
        var actions = PluginXml.shortcuts.filterValues { KeyStroke.getKeyStroke(it) == key }.keys.toList()
        for (promoter in Extensions.get<ActionPromoter>("actionPromoter")) {
            val suppressed = promoter.suppress(actions, context).toSet()
            actions = (promoter.promote(actions, context) + actions).distinct().filter { it !in suppressed }
        }
        return actions.any { ActionManager.getInstance().tryToExecute(it, context, ActionPlaces.KEYBOARD_SHORTCUT) }
    }
}
