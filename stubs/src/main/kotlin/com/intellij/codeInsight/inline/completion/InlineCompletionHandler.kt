// Stand-in for the host IDE's inline completion loop on an editor whose content component is a JTextComponent:
// typing (or a direct call) asks the first enabled provider for a suggestion, the first variant's text is drawn as
// ghost text at the caret; Escape drops it. The host's actions (registerActions(): Tab inserts it, Alt+] / Alt+[
// switch variants, Ctrl+Right / Ctrl+Alt+Right insert its next word / line) act on it through the keymap.
// install() attaches it, installOnEditors() does so for every editor of a project.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionSkipTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionTextElement
import com.intellij.codeInsight.inline.completion.session.InlineCompletionContext
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionVariant
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.launcher.Extensions
import com.intellij.launcher.PluginXml
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Graphics
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.util.concurrent.ConcurrentHashMap
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class InlineCompletionHandler private constructor(
    private val editor: Editor,
    private val text: JTextComponent,
    private val providers: List<InlineCompletionProvider>,
) : Disposable {
    // A provider that fails shows nothing; the host only logs its failure.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
        Logger.getInstance(InlineCompletionHandler::class.java).warn("Inline completion failed: ${e.message}")
    })
    private var job: Job? = null
    private var running: InlineCompletionProvider? = null
    private var context: InlineCompletionContext? = null
    private var shown: Shown? = null
    private var changing = false
    private val ghost = Ghost()

    /** Whether a suggestion is shown. */
    val isShown: Boolean get() = shown != null

    private class Shown(val provider: InlineCompletionProvider, var offset: Int, val variants: List<InlineCompletionVariant>, var index: Int, var elements: List<InlineCompletionElement>)

    init {
        text.add(ghost)
        text.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = typed(e.offset + e.length)
            override fun removeUpdate(e: DocumentEvent) = typed(e.offset)
            override fun changedUpdate(e: DocumentEvent) {}
        })
        text.addCaretListener { e -> if (shown?.let { it.offset != e.dot } == true) hide() }
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "inline.hide") { hide() }
    }

    /** The key runs the action while a suggestion is shown; otherwise the key does what it did before. */
    private fun bind(key: KeyStroke, name: String, action: () -> Boolean) {
        val previous = text.getInputMap(JComponent.WHEN_FOCUSED).get(key)?.let { text.actionMap.get(it) }
        text.getInputMap(JComponent.WHEN_FOCUSED).put(key, name)
        text.actionMap.put(name, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                if (!action()) previous?.actionPerformed(e)
            }
        })
    }

    /** The caret moves after the listeners heard of the change, so the offset comes from the change. */
    private fun typed(offset: Int) {
        if (!changing) invoke(InlineCompletionEvent.DocumentChange(editor), offset)
    }

    /** Asks the first provider enabled for the event at the offset; a newer request replaces the running one. */
    fun invoke(event: InlineCompletionEvent, offset: Int = text.caretPosition) {
        val provider = providers.firstOrNull { it.isEnabled(event) }
        if (provider == null) {
            hide()
            return
        }
        if (event is InlineCompletionEvent.LookupChange && (running ?: shown?.provider)?.restartOn(event) == false) return
        hide()
        val session = InlineCompletionContext.start(editor).also { context = it }
        val request = InlineCompletionRequest(event, editor, offset)
        running = provider
        job = scope.launch {
            val variants = provider.getSuggestion(request).getVariants()
            val elements = variants.firstOrNull()?.elements?.toList().orEmpty()
            withContext(Dispatchers.EDT) {
                if (context !== session) return@withContext
                running = null
                if (elements.isEmpty() || text.caretPosition != request.endOffset) {
                    hide()
                } else {
                    shown = Shown(provider, request.endOffset, variants, 0, elements)
                    ghost.refresh()
                }
            }
        }
    }

    /** Inserts the shown variant: its text elements at their places, stepping over the skipped text. */
    fun insert(): Boolean {
        val s = shown ?: return false
        var at = s.offset
        changing = true
        try {
            for (element in s.elements) {
                if (element is InlineCompletionSkipTextElement) at += element.text.length
                else { text.document.insertString(at, element.text, null); at += element.text.length }
            }
        } finally {
            changing = false
        }
        text.caretPosition = at
        val variant = s.variants[s.index]
        hide()
        s.provider.insertHandler.afterInsertion(InlineCompletionInsertEnvironment(editor, s.offset until at, variant.data), s.elements)
        return true
    }

    /**
     * Inserts the start of the shown text, as long as [length] says for it (the host's word and line inserts); the
     * rest stays shown. Text after skipped text, or the last part, is inserted as a whole.
     */
    fun insertPart(length: (String) -> Int): Boolean {
        val s = shown ?: return false
        val first = s.elements.firstOrNull() as? InlineCompletionTextElement ?: return insert()
        val part = first.text.take(length(first.text))
        if (part == first.text && s.elements.drop(1).all { it is InlineCompletionSkipTextElement }) return insert()
        s.offset += part.length
        s.elements = listOf(InlineCompletionTextElement(first.text.drop(part.length), first.getAttributes)).filter { it.text.isNotEmpty() } + s.elements.drop(1)
        changing = true
        try {
            text.document.insertString(s.offset - part.length, part, null)
        } finally {
            changing = false
        }
        text.caretPosition = s.offset
        ghost.refresh()
        return true
    }

    /** Shows the next (or previous) variant. */
    fun switch(step: Int): Boolean {
        val s = shown ?: return false
        if (s.variants.size < 2) return true
        val index = Math.floorMod(s.index + step, s.variants.size)
        scope.launch {
            val elements = s.variants[index].elements.toList()
            withContext(Dispatchers.EDT) {
                if (shown !== s) return@withContext
                s.index = index
                s.elements = elements
                ghost.refresh()
            }
        }
        return true
    }

    fun hide(): Boolean {
        val wasShown = shown != null
        job?.cancel()
        running = null
        shown = null
        context?.let { Disposer.dispose(it) }
        context = null
        ghost.refresh()
        return wasShown
    }

    override fun dispose() {
        hide()
        scope.cancel()
        handlers.remove(editor)
        text.remove(ghost)
    }

    /** Draws the shown variant: the first line from the caret on, further lines below it over the text. */
    private inner class Ghost : JComponent() {
        fun refresh() {
            bounds = text.bounds.also { it.setLocation(0, 0) }
            text.repaint()
        }

        override fun paintComponent(g: Graphics) {
            val s = shown ?: return
            val at = text.modelToView2D(s.offset)?.bounds ?: return
            val fm = g.getFontMetrics(text.font)
            g.font = text.font
            var x = at.x
            var y = at.y
            for (element in s.elements) {
                if (element is InlineCompletionSkipTextElement) { x += fm.stringWidth(element.text); continue }
                g.color = (element as? InlineCompletionTextElement)?.getAttributes?.invoke(editor)?.foregroundColor ?: text.disabledTextColor
                element.text.split('\n').forEachIndexed { i, line ->
                    if (i > 0) {
                        x = text.insets.left
                        y += fm.height
                        val fg = g.color
                        g.color = text.background
                        g.fillRect(0, y, width, fm.height)
                        g.color = fg
                    }
                    g.drawString(line, x, y + fm.ascent)
                    x += fm.stringWidth(line)
                }
            }
        }
    }

    companion object {
        private val handlers = ConcurrentHashMap<Editor, InlineCompletionHandler>()

        /** Attaches inline completion with the given providers to an editor, until the parent is disposed. */
        @JvmStatic
        fun install(editor: Editor, providers: List<InlineCompletionProvider>, parent: Disposable): InlineCompletionHandler? {
            val text = editor.contentComponent as? JTextComponent ?: return null
            return InlineCompletionHandler(editor, text, providers).also {
                handlers[editor] = it
                Disposer.register(parent, it)
            }
        }

        @JvmStatic
        fun getInstance(editor: Editor): InlineCompletionHandler? = handlers[editor]

        /** Registers the host's inline completion actions under their ids, with their keys in the keymap. */
        @JvmStatic
        @Synchronized
        fun registerActions() {
            val manager = ActionManager.getInstance()
            if (manager.getAction("InsertInlineCompletionAction") != null) return
            for ((id, action, key) in listOf(
                Triple("InsertInlineCompletionAction", InsertInlineCompletionAction(), "TAB"),
                Triple("NextInlineCompletionVariant", SwitchInlineCompletionVariantAction.Next(), "alt CLOSE_BRACKET"),
                Triple("PrevInlineCompletionVariant", SwitchInlineCompletionVariantAction.Prev(), "alt OPEN_BRACKET"),
                Triple("InsertInlineCompletionWordAction", InsertInlineCompletionWordAction(), "control RIGHT"),
                Triple("InsertInlineCompletionLineAction", InsertInlineCompletionLineAction(), "control alt RIGHT"),
                Triple("CallInlineCompletionAction", CallInlineCompletionAction(), "alt BACK_SLASH"),
            )) {
                manager.registerAction(id, action)
                PluginXml.shortcuts[action] = key
            }
        }

        /**
         * Attaches the providers plugin.xml declares to each text editor of the project when it is first selected;
         * the host's actions are registered.
         */
        @JvmStatic
        fun installOnEditors(project: Project) {
            registerActions()
            project.messageBus.connect(project).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
                override fun selectionChanged(event: FileEditorManagerEvent) {
                    val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
                    if (!handlers.containsKey(editor)) install(editor, Extensions.get("inline.completion.provider"), project)
                }
            })
        }
    }
}
