package com.github.cyvotia.edit.conversation.agent.rpc

/**
 * Builds turns from texts in conversation order: a request opens a turn, a response completes the
 * open one. A response without a request before it is dropped.
 */
class TurnsBuilder {
    private val turns = mutableListOf<Turn>()

    fun addRequest(text: String) {
        turns.add(Turn(text))
    }

    fun addResponse(text: String) {
        turns.lastOrNull()?.response = text
    }

    fun build(): List<Turn> = turns.toList()
}

fun turnsBuilder(block: TurnsBuilder.() -> Unit): List<Turn> = TurnsBuilder().apply(block).build()
