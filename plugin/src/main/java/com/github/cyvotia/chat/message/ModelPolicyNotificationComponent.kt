/*
 * Shows an in-chat notice asking the user to enable a model's policy, with a title, the policy
 * terms and an Enable button. The model is looked up once by family at construction, and the
 * title, message and link all come from that one lookup. Clicking Enable sends a set-policy
 * command on a pooled thread and waits up to ten seconds for the reply. Back on the UI thread, it
 * either hides the notice and retries the owning message, or disables the button and adds an error
 * row under it.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationClient
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModel
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotSetModelPolicyCommand
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.models.getChatCopilotModelByModelFamily
import com.github.cyvotia.platform.utils.isSuccess
import com.github.cyvotia.platform.utils.runOnEdt
import com.github.cyvotia.platform.utils.runOnPooledThread
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.update
import com.intellij.ide.BrowserUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.ui.ClientProperty
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.LayoutManager
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.regex.Pattern
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The messageComponent is used only to retry after a successful enable; the model string is both
 * the lookup key and the name shown in error texts.
 */
class ModelPolicyNotificationComponent(
    messageComponent: MessageComponent,
    model: String
) : JPanel(GridBagLayout()) {

    private val conversationClient = CopilotAgentConversationClient()
    private val copilotModelService = CopilotModelService()
    /**
     * Must stay below copilotModelService, because property initializers run in declaration order
     * and fetchModel reads that service. It is null when the lookup fails.
     */
    private var copilotModel = fetchModel(model)
    private val contentPanel: ContentPanel = ContentPanel(GridBagLayout()).apply {
        isOpaque = false
        border = BorderFactory.createEmptyBorder(12, 12, 12, 12)
    }
    /**
     * Inside this apply block, isEnabled in the listener refers to this button, so a failure
     * disables only the button and leaves the notice visible.
     */
    private val upgradeButton: JButton = JButton("Enable").apply {
        ClientProperty.put(this, DarculaButtonUI.DEFAULT_STYLE_KEY, true)
        isOpaque = false
        addActionListener {
            // The call is awaited on a pooled thread, and its outcome is shown on the UI thread.
            runOnPooledThread {
                try {
                    // Falls back to the raw model string as the id when the lookup returned null.
                    val modelId = copilotModel?.id ?: model
                    CopilotSetModelPolicyCommand(
                        modelId,
                        "enabled"
                    ).let(conversationClient::setModelPolicy)
                        .also {
                            // The timeout is 10 seconds converted to 10000 milliseconds. Anything
                            // thrown while sending or waiting goes to the catch block below, not
                            // to the else branch.
                            val response = it.blockingGet(10.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt())
                            runOnEdt {
                                // Success needs both a successful call and the exact reply "OK".
                                // Any other reply counts as a failure that the user may retry
                                // later.
                                if (it.isSuccess() && response == "OK") {
                                    // Hides the notice before retrying, so the retried message
                                    // does not show it again alongside the new attempt.
                                    this@ModelPolicyNotificationComponent.isVisible = false
                                    messageComponent.retry()
                                } else {
                                    isEnabled = false
                                    addErrorMessageLabel(
                                        "An error occurred while enabling $model. Please retry later."
                                    )
                                }
                            }
                        }
                } catch (throwable: Throwable) {
                    // An exception shows a different text, and its label links to the policy
                    // settings page so the user can enable the model manually.
                    runOnEdt {
                        isEnabled = false
                        addErrorMessageLabel(
                            "Failed to enable $model. Please enable it manually from [Copilot policies].",
                            "https://github.com/settings/copilot"
                        )
                    }
                }
            }
        }
    }
    private val messagePanel = JPanel(GridBagLayout()).apply { isOpaque = false }

    init {
        border = BorderFactory.createEmptyBorder(8, 16, 8, 16)
        isOpaque = true
        // With a null model, both the title and the message read "Model not supported", and there
        // is no link.
        val title = getTitleByModel(copilotModel)
        val message = getMessageByModel(copilotModel)
        val link = getLinkByModel(copilotModel)
        val titleLabel = JLabel("<html><body style='width: 100%'>$title</body></html>").apply {
            font = font.deriveFont(16.0f)
        }
        val messageLabel = JLabel(message).apply {
            // JLabel does not follow HTML anchors, so a click anywhere on the label opens the
            // link, if the terms have one.
            link?.let { addMouseListener(MessageLabelMouseListener(it)) }
        }

        // The message panel stacks the title in row 0, the terms in row 1 and the button in row 2.
        // Row 3 is left for the error added by addErrorMessageLabel.
        messagePanel.add(titleLabel, GridBagConstraints().apply {
            gridx = 0
            gridy = 0
            anchor = GridBagConstraints.WEST
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
            titleLabel.foreground = Style.Colors.PRIMARY_TEXT
            insets = JBUI.insetsBottom(8)
        })
        messagePanel.add(messageLabel, GridBagConstraints().apply {
            gridx = 0
            gridy = 1
            anchor = GridBagConstraints.WEST
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
            messageLabel.foreground = Style.Colors.SECONDARY_TEXT
        })
        messagePanel.add(upgradeButton, GridBagConstraints().apply {
            gridx = 0
            gridy = 2
            anchor = GridBagConstraints.WEST
        })

        // Nesting gives 12px inner padding inside this panel's 8/16 border, and both levels fill
        // all the space they are given.
        contentPanel.add(messagePanel, GridBagConstraints().apply {
            gridx = 0
            gridy = 0
            weightx = 1.0
            fill = GridBagConstraints.BOTH
        })
        add(contentPanel, GridBagConstraints().apply {
            gridx = 0
            gridy = 0
            weightx = 1.0
            weighty = 1.0
            fill = GridBagConstraints.BOTH
        })
    }

    /**
     * Builds a row with the error icon in a fixed left column and red text filling the rest. When
     * a link is given, a click anywhere on the text opens it. The row goes into row 3 of the
     * message panel.
     */
    private fun addErrorMessageLabel(error: String, link: String? = null) {
        messagePanel.add(
            JPanel(GridBagLayout()).apply {
                add(JLabel(AllIcons.General.Error), leftConstraint())
                add(
                    JLabel("<html><font color='#DB5C5C'>$error</font></html>").apply {
                        if (null != link) {
                            addMouseListener(ErrorMessageLabelMouseListener(link))
                        }
                        border = BorderFactory.createEmptyBorder(0, 7, 0, 0)
                    },
                    rightConstraint()
                )
                border = Style.Borders.NotificationBelowEmptyMessageBorder
            },
            GridBagConstraints().apply {
                gridx = 0
                gridy = 3
                anchor = GridBagConstraints.WEST
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
            }
        )
        messagePanel.update()
    }

    /**
     * A zero weight keeps the icon column at its natural width.
     */
    private fun leftConstraint() = GridBagConstraints().apply {
        weightx = 0.0
        gridwidth = 1
        gridx = 0
    }

    /**
     * The text column takes all the extra width and ends the row.
     */
    private fun rightConstraint() = GridBagConstraints().apply {
        fill = GridBagConstraints.HORIZONTAL
        weightx = 1.0
        gridwidth = GridBagConstraints.REMAINDER
        gridx = 1
    }

    /**
     * Turns any Exception from the lookup into null, so the panel still builds with its fallback
     * texts.
     */
    private fun fetchModel(model: String): CopilotModel? {
        return try {
            copilotModelService.getChatCopilotModelByModelFamily(model)
        } catch (e: Exception) {
            null
        }
    }

    private fun getTitleByModel(model: CopilotModel?): String =
        model?.let { "Enable ${it.modelName} for all clients" }
            ?: "Model not supported"

    // Renders terms of the form "text [linkText](url)" as HTML with a link.
    private fun getMessageByModel(model: CopilotModel?): String =
        model?.modelPolicy?.terms?.let {
            // For example, terms "Read [terms](u)" give text "Read ", linkText "terms" and url
            // "u", rendered as "Read " followed by an anchor to u labeled "[terms]".
            val text = it.substringBefore("[")
            val linkText = it.substringAfter("[").substringBefore("]")
            val url = it.substringAfter("(").substringBefore(")")
            if (linkText.isNotEmpty() && url.isNotEmpty())
                """<html><body style='width: 100%'>$text <a href='$url'>[$linkText]</a></body></html>"""
            else """<html><body style='width: 100%'>$it</body></html>"""
        } ?: "Model not supported"

    // Takes the first parenthesized part of the terms as the link.
    private fun getLinkByModel(model: CopilotModel?): String? {
        // The reluctant group stops at the first ")", so terms "a (x) b (y)" give "x". With no
        // terms or no parentheses, there is no link.
        val pattern = Pattern.compile("\\((.*?)\\)")
        return pattern.matcher(model?.modelPolicy?.terms ?: "").let { matcher ->
            if (matcher.find()) matcher.group(1)!! else null
        }
    }
}

private class ContentPanel(layout: LayoutManager) : JPanel(layout)

/**
 * Opens the terms link on any click on the message label.
 */
private class MessageLabelMouseListener(private val link: String) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        BrowserUtil.browse(link)
    }
}

/**
 * Opens the manual-settings link on any click on the error label.
 */
private class ErrorMessageLabelMouseListener(private val link: String) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        BrowserUtil.browse(link)
    }
}
