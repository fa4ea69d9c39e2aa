/*
 * Lists file generation statuses, and each SerializedName matches its value, so Gson reads the
 * same strings.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

/**
 * CopilotEditsConversationResultItem compares only the begin and end values, so every other entry,
 * Unknown included, counts as generating code edits.
 */
enum class FileGenerationStatus(val value: String) {
    @SerializedName("edit-conversation-begin")
    EditConversationBegin("edit-conversation-begin"),
    @SerializedName("edit-conversation-end")
    EditConversationEnd("edit-conversation-end"),
    @SerializedName("no-code-blocks-found")
    NoCodeBlocksFound("no-code-blocks-found"),
    @SerializedName("overall-description-generated")
    OverallDescriptionGenerated("overall-description-generated"),
    @SerializedName("edit-plan-generated")
    EditPlanGenerated("edit-plan-generated"),
    @SerializedName("updated-code-generating")
    UpdatedCodeGenerating("updated-code-generating"),
    @SerializedName("updated-code-generated")
    UpdatedCodeGenerated("updated-code-generated"),
    @SerializedName("unknown")
    Unknown("unknown")
}
