package com.github.cyvotia.edit

import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.session.EditSessionManager
import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities

/** Waits up to 30 s for the condition, checked on the EDT when [onEdt]. */
fun awaitTrue(onEdt: Boolean = false, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!(if (onEdt) { var passed = false; SwingUtilities.invokeAndWait { passed = condition() }; passed } else condition())) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}

/** Runs [block] with the edit sessions of [project] for [user], as the tool window makes them, disposed after. */
internal fun <T> withEditSessions(project: Project, user: GitHubUser = GitHubUser("me"), block: (EditSessionManager) -> T): T {
    val manager = EditSessionManager(project, user)
    try {
        return block(manager)
    } finally {
        manager.dispose()
    }
}
