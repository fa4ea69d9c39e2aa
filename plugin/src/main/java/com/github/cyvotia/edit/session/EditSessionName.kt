/*
 * Tracks a session name along with whether the user or Copilot set it. Both rename methods change
 * this instance in place and return it for chaining.
 */
package com.github.cyvotia.edit.session

class EditSessionName(value: String, source: EditSessionNameSource) {
    var value: String = value
        private set
    var source: EditSessionNameSource = source
        private set

    fun renameByUser(newName: String): EditSessionName {
        rename(newName, EditSessionNameSource.USER)
        return this
    }

    fun renameByCopilot(newName: String): EditSessionName {
        // Once the user has named the session, Copilot renames are silently ignored.
        if (this.source.isNotUser) {
            rename(newName, EditSessionNameSource.COPILOT)
        }
        return this
    }

    private fun rename(newName: String, source: EditSessionNameSource) {
        this.value = newName
        this.source = source
    }
}
