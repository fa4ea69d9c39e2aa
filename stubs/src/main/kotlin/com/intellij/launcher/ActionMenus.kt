// The host stand-in's menus of actions: the launcher's "Actions" menu, the right-click menus of the editor, its
// tabs and the file list (the host groups EditorPopupMenu, EditorTabPopupMenu, ProjectViewPopupMenu as plugins
// filled them), and the keyboard shortcuts from plugin.xml. Entries show what each action's update() leaves in
// the presentation; a click invokes the action with the same data context.
package com.intellij.launcher

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import java.awt.Container
import java.awt.event.ActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.KeyStroke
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

    /** The keyboard shortcuts of plugin.xml, anywhere in the window of [root]. */
    fun installShortcuts(root: JComponent, context: () -> DataContext) {
        for ((action, keys) in PluginXml.shortcuts) {
            val keyStroke = KeyStroke.getKeyStroke(keys) ?: continue
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action)
            root.actionMap.put(action, object : AbstractAction() {
                override fun actionPerformed(e: ActionEvent) {
                    ActionManager.getInstance().tryToExecute(action, context(), ActionPlaces.KEYBOARD_SHORTCUT)
                }
            })
        }
    }
}
