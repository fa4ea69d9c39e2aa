package com.github.cyvotia.lang.agent.rpc

import com.google.gson.Gson
import com.google.gson.JsonElement

object JsonRPC {
    private val gson = Gson()

    /**
     * Reads a result or notification payload of the language server into the given type.
     */
    @JvmStatic
    fun <T> parseResponse(element: JsonElement, type: Class<T>): T = gson.fromJson(element, type)
}
