// Stand-in for the IntelliJ Platform's editor gutter: a strip left of the editor's text that shows the gutter icon
// of each highlighter of the editor's markup model on its line, with its tooltip; a click on an icon runs its click
// action with the editor's data.
package com.intellij.openapi.editor

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.markup.GutterIconRenderer
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.text.JTextComponent

internal class EditorGutter(private val editor: Editor, private val text: JTextComponent) : JComponent() {
    init {
        toolTipText = ""
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                val action = rendererAt(e.y)?.getClickAction() ?: return
                val context = SimpleDataContext(mapOf(CommonDataKeys.PROJECT.name to editor.project, CommonDataKeys.EDITOR.name to editor))
                ActionManager.getInstance().tryToExecute(action, context, "ICON_NAVIGATION")
            }
        })
    }

    private fun icons(): List<Pair<Int, GutterIconRenderer>> = editor.markupModel.allHighlighters.mapNotNull { highlighter ->
        val renderer = highlighter.gutterIconRenderer ?: return@mapNotNull null
        val y = text.modelToView2D(minOf(highlighter.startOffset, text.document.length))?.y?.toInt() ?: return@mapNotNull null
        y to renderer
    }

    private fun rendererAt(y: Int) = icons().firstOrNull { (top, renderer) -> y in top until top + renderer.getIcon().iconHeight }?.second

    override fun getToolTipText(e: MouseEvent): String? = rendererAt(e.y)?.getTooltipText()

    override fun getPreferredSize() = Dimension(20, text.preferredSize.height)

    override fun paintComponent(g: Graphics) {
        for ((y, renderer) in icons()) renderer.getIcon().paintIcon(this, g, 2, y)
    }
}
