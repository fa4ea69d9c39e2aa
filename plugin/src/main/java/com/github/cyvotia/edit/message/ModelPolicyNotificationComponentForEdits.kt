/*
 * Shows a card that asks the user to enable a model's policy, and sends the enable request when
 * the button is pressed. At construction the model is looked up by family name. That result, which
 * may be null, drives the title, the terms text and the click link. The button sends a set-policy
 * command through the conversation client on a pooled thread and reports back on the UI thread. It
 * then either hides the button or adds an error row beneath it. Layout nests grid bags: the outer
 * panel holds a rounded content panel, which holds the message panel with title, terms, button and
 * any error row.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModel
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotSetModelPolicyCommand
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.models.getChatCopilotModelByModelFamily
import com.github.cyvotia.edit.conversation.agent.CopilotAgentConversationClient
import com.github.cyvotia.platform.utils.isSuccess
import com.github.cyvotia.platform.utils.runOnEdt
import com.github.cyvotia.platform.utils.runOnPooledThread
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.update
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.ui.ClientProperty
import com.intellij.util.ui.JBUI
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import java.util.regex.Pattern
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.time.Duration.Companion.seconds

class ModelPolicyNotificationComponentForEdits(model: String) : JPanel(GridBagLayout()) {


    private val conversationClient = CopilotAgentConversationClient()
    private val copilotModelService = CopilotModelService()
    /**
     * This must stay below copilotModelService, because property initializers run in declaration
     * order and fetchModel reads that field. If it were moved above, the service would still be
     * unset, the lookup would throw inside fetchModel, and the catch there would yield null.
     */
    private var copilotModel: CopilotModel? = fetchModel(model)

    private val contentPanel = object : JPanel(GridBagLayout()) {

        // This draws only the rounded fill with 16-pixel arcs. Because isOpaque is false, the
        // corners outside the arcs show whatever lies behind the panel. Painting on a copy of the
        // graphics keeps the antialiasing hint off the caller's context.
        override fun paintComponent(g: Graphics) {
            val g2 = g.create() as Graphics2D

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.color = Style.Colors.Message.UserMessageBackground
            g2.fill(RoundRectangle2D.Float(0f, 0f, width.toFloat(), height.toFloat(), 16f, 16f))
            g2.dispose()
        }

    }.apply {
        isOpaque = false
        border = BorderFactory.createEmptyBorder(12, 12, 12, 12)
    }

    private val upgradeButton: JButton = JButton("Enable").apply {
        ClientProperty.put(
            this, DarculaButtonUI.DEFAULT_STYLE_KEY, true
        )
        this.isOpaque = false
        this.addActionListener {
            // The call is awaited on a pooled thread, and its outcome is shown on the UI thread.
            runOnPooledThread {
                try {
                    // If the lookup failed, the raw family string passed to the constructor is
                    // sent as the policy model instead.
                    val id = copilotModel?.id ?: model
                    val promise = conversationClient.setModelPolicy(
                        CopilotSetModelPolicyCommand(modelPolicyModel = id, modelPolicyState = "enabled")
                    )
                    // 10.seconds is 10000 ms, as the Int timeout blockingGet takes. The pooled thread
                    // waits here until the call finishes or the timeout runs out.
                    val result = promise.blockingGet(10.seconds.inWholeMilliseconds.toInt())
                    runOnEdt {
                        // Both checks must pass: the promise must report success, and the reply
                        // must be exactly "OK". Any other reply takes the error branch.
                        if (promise.isSuccess() && result == "OK") {
                            // Here this is the button, because the receiver comes from apply, so
                            // only the button is hidden while the title and terms stay visible.
                            this.isVisible = false
                        } else {
                            this@ModelPolicyNotificationComponentForEdits.upgradeButton.isEnabled = false
                            addErrorMessageLabel("An error occurred while enabling $model. Please retry later.")
                        }
                    }
                } catch (e: Throwable) {
                    runOnEdt {
                        this.isEnabled = false
                        this@ModelPolicyNotificationComponentForEdits.addErrorMessageLabel(
                            "Failed to enable $model. Please enable it manually from [Copilot policies].",
                            "https://github.com/settings/copilot"
                        )
                    }
                }
            }
        }
    }

    private val messagePanel = JPanel(GridBagLayout()).apply {
        isOpaque = false
    }

    init {
        border = BorderFactory.createEmptyBorder(8, 16, 8, 16)
        isOpaque = true

        // copilotModel is null when lookup failed; the title and message then fall back to "Model
        // not supported", and there is no link.
        val title = getTitleByModel(copilotModel)
        val message = getMessageByModel(copilotModel)
        val link = getLinkByModel(copilotModel)

        val titleLabel = JLabel("<html><body style='width: 100%'>$title</body></html>").apply {
            font = font.deriveFont(16f)
        }

        val messageLabel = JLabel(message).apply {
            // Without a link in the terms, a click opens nothing.
            link?.let {
                addMouseListener(object : MouseAdapter() {
                    override fun mouseClicked(e: MouseEvent) {
                        BrowserUtil.browse(it)
                    }
                })
            }
        }

        titleLabel.foreground = Style.Colors.PRIMARY_TEXT
        messagePanel.add(
            titleLabel, GridBagConstraints().apply {
                gridx = 0
                gridy = 0
                anchor = GridBagConstraints.WEST
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
                insets = JBUI.insetsBottom(8)
            })
        messageLabel.foreground = Style.Colors.SECONDARY_TEXT
        messagePanel.add(
            messageLabel, GridBagConstraints().apply {
                gridx = 0
                gridy = 1
                anchor = GridBagConstraints.WEST
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
            })
        messagePanel.add(
            upgradeButton, GridBagConstraints().apply {
                gridx = 0
                gridy = 2
                anchor = GridBagConstraints.WEST
            })

        contentPanel.add(
            messagePanel, GridBagConstraints().apply {
                gridx = 0
                gridy = 0
                weightx = 1.0
                fill = GridBagConstraints.BOTH
            })

        add(
            contentPanel, GridBagConstraints().apply {
                gridx = 0
                gridy = 0
                weightx = 1.0
                weighty = 1.0
                fill = GridBagConstraints.BOTH
            })
    }

    /**
     * Adds a row under the button with an error icon and red text. When link is given, a click
     * anywhere on the text opens it. Row index 3 follows the title, terms and button rows at 0, 1
     * and 2.
     */
    private fun addErrorMessageLabel(error: String, link: String? = null) {

        val panel = JPanel(GridBagLayout()).apply {
            add(JLabel(AllIcons.General.Error), leftConstraint())
            val messageLabel = JLabel("<html><font color='#DB5C5C'>$error</font></html>")
            if (link != null) {
                messageLabel.addMouseListener(object : MouseAdapter() {
                    override fun mouseClicked(e: MouseEvent) {
                        BrowserUtil.browse(link)
                    }
                })
            }
            messageLabel.border = BorderFactory.createEmptyBorder(0, 7, 0, 0)
            add(messageLabel, rightConstraint())
            border = Style.Borders.NotificationBelowEmptyMessageBorder
        }

        messagePanel.add(
            panel, GridBagConstraints().apply {
                gridx = 0
                gridy = 3
                anchor = GridBagConstraints.WEST
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
            })
        messagePanel.update()
    }

    /**
     * The icon column keeps its natural width, while rightConstraint gives the text all spare
     * width and ends the row.
     */
    private fun leftConstraint() = GridBagConstraints().apply {
        weightx = 0.0
        gridwidth = 1
        gridx = 0
    }

    private fun rightConstraint() = GridBagConstraints().apply {
        fill = GridBagConstraints.HORIZONTAL
        weightx = 1.0
        gridwidth = GridBagConstraints.REMAINDER
        gridx = 1
    }

    /**
     * Any exception from the model service becomes null, which the callers in init treat as an
     * unsupported model.
     */
    private fun fetchModel(model: String): CopilotModel? {
        try {
            return copilotModelService.getChatCopilotModelByModelFamily(model)
        } catch (e: Exception) {
            return null
        }
    }

    private fun getTitleByModel(model: CopilotModel?): String {
        return if (model != null) "Enable ${model.modelName} for all clients" else "Model not supported"
    }

    /**
     * Turns markdown-style terms into HTML. For "Read [terms](u) now", text is "Read ", linkText
     * is "terms" and url is "u", so the output has an anchor to u; the trailing " now" is dropped.
     * The plain fallback is used only when the bracket or parenthesis content is empty.
     * substringAfter returns the whole string when its delimiter is absent, so terms with no
     * brackets still take the anchor branch.
     */
    private fun getMessageByModel(model: CopilotModel?): String {
        val terms = model?.modelPolicy?.terms
        return if (terms != null) {
            val text = terms.substringBefore("[")
            val linkText = terms.substringAfter("[").substringBefore("]")
            val url = terms.substringAfter("(").substringBefore(")")
            if (linkText.isNotEmpty() && url.isNotEmpty()) "<html><body style='width: 100%'>$text <a href='$url'>[$linkText]</a></body></html>" else "<html><body style='width: 100%'>$terms</body></html>"
        } else {
            "Model not supported"
        }
    }

    private fun getLinkByModel(model: CopilotModel?): String? {
        val terms = model?.modelPolicy?.terms
        // The lazy group takes the first parenthesised text: "See [a](b) (c)" yields "b". Null
        // terms are matched as an empty string and find nothing, which gives no link.
        val pattern = Pattern.compile("\\((.*?)\\)")
        val matcher = pattern.matcher(terms ?: "")
        // The !! holds because group 1 always exists once find has succeeded.
        return if (matcher.find()) matcher.group(1)!! else null
    }
}
