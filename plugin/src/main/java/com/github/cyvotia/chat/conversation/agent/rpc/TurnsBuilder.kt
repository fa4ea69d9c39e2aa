package com.github.cyvotia.chat.conversation.agent.rpc

/**
 * Builds turns in conversation order: a request opens a turn, a response and an agent slug go
 * to the open one.
 */
class TurnsBuilder {
    private val turns = mutableListOf<Turn>()

    fun addRequest(content: String) {
        turns.add(Turn(content))
    }

    fun addResponse(content: String) {
        turns.lastOrNull()?.response = content
    }

    fun addAgentSlug(slug: String?) {
        if (slug != null) turns.lastOrNull()?.agentSlug = slug
    }

    fun build(): List<Turn> = turns.toList()
}

fun turnsBuilder(block: TurnsBuilder.() -> Unit): List<Turn> = TurnsBuilder().apply(block).build()
