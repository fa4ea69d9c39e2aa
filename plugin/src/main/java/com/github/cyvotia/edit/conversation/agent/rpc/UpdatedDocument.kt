/*
 * Holds one document's URI, full text and optional language and code-fence values, which Gson maps
 * to the annotated JSON names.
 */
package com.github.cyvotia.edit.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

data class UpdatedDocument(
    @SerializedName("uri")
    val uri: String,

    @SerializedName("text")
    val text: String,

    @SerializedName("languageId")
    val languageId: String?,

    @SerializedName("markdownCodeFence")
    val markdownCodeFence: String?,
)

/**
 * Collects the given documents into a list in argument order; calling it with no arguments gives
 * an empty list.
 */
fun UpdatedDocuments(vararg updatedDocuments: UpdatedDocument): List<UpdatedDocument> {
    return listOf(*updatedDocuments)
}
