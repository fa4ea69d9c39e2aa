/*
 * Builds an onboarding page with links to the documentation and the feedback forum, plus a sign-in
 * prompt while the user is not signed in. The page keeps the last status it saw, starting from the
 * status service's current value. It subscribes to the application message bus, so each status
 * event stores the new value and rebuilds the content.
 */
package com.github.cyvotia.onboarding.pages

import com.github.cyvotia.chat.formatting.padding
import com.github.cyvotia.github.GitHubService
import com.github.cyvotia.onboarding.KeyboardAccessibleLink
import com.github.cyvotia.platform.utils.project
import com.github.cyvotia.status.CopilotStatus
import com.github.cyvotia.status.CopilotStatusListener
import com.github.cyvotia.status.CopilotStatusService
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import javax.swing.JLabel
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.stream.createHTML

internal class LearnMorePage(next: PageProgress? = null, previous: PageProgress? = null) :
    Page(next, previous), CopilotStatusListener {
    companion object {
        const val FEEDBACK = "https://aka.ms/copilot-jetbrains-feedback"
        const val DOCUMENTATION = "https://docs.github.com/en/copilot"
        const val LOGIN = "login"
    }

    /**
     * Only the first element of the pair returned by the service is kept; a null status shows no
     * sign-in prompt.
     */
    private var currentStatus: CopilotStatus? = CopilotStatusService.getCurrentStatus().first

    init {
        ApplicationManager.getApplication().messageBus.connect()
            .subscribe(CopilotStatusListener.TOPIC, this)
        // Kotlin runs initialisers in declaration order, so currentStatus is already set when this
        // first build runs.
        updateContent()
    }

    private fun updateContent() {
        title.text = createHTML().h1 { +"Learn more" }
        content.text = createHTML().div {
            +("Visit the documentation and the feedback forum to learn more about GitHub Copilot. " +
                "report bugs, or ask questions to the community.")
            br
            br
        }
        // Without this clear, every status event would append another copy of the links.
        callToActionSection.removeAll()
        callToActionSection.add(
            add(KeyboardAccessibleLink("<html><a href=$DOCUMENTATION>View documentation</a></html>") { BrowserUtil.open(
                DOCUMENTATION
            ) })
        )
        callToActionSection.add(
            add(KeyboardAccessibleLink("<html><a href=$FEEDBACK>Feedback forum</a></html>") { BrowserUtil.open(FEEDBACK) })
        )
        // Only NotSignedIn adds the prompt; any other status, including null, leaves just the two
        // links.
        if (currentStatus == CopilotStatus.NotSignedIn) {
            callToActionSection.add(
                JLabel("Sign in to your GitHub account to get started.").also {
                    padding(it, 18, 0, 18, 0)
                }
            )
            callToActionSection.add(
                KeyboardAccessibleLink("<html><a href=$LOGIN>Sign in to GitHub</a></html>") {
                    GitHubService.getInstance().loginInteractive(project)
                }
            )
        }
    }

    override fun onCopilotStatus(status: CopilotStatus, customMessage: String?) {
        // Stored first because updateContent reads currentStatus; customMessage is ignored.
        currentStatus = status
        updateContent()
    }
}
