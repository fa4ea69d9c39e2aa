/*
 * Gson-mapped description of one model, with JSON keys equal to the property names; modelPolicy
 * may be absent.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.google.gson.annotations.SerializedName

data class CopilotModel(
    @SerializedName("modelFamily") val modelFamily: String,
    @SerializedName("modelName") val modelName: String,
    @SerializedName("id") val id: String,
    @SerializedName("modelPolicy") val modelPolicy: CopilotModelPolicy?,
    @SerializedName("scopes") val scopes: Array<String>,
    @SerializedName("preview") val preview: Boolean
) {
    /**
     * String conversion shows only modelName, hiding id and the other fields.
     */
    override fun toString(): String {
        return modelName
    }
}
