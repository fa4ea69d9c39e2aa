package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

enum class FileGenerationStatus(val value: String) {
    /**
     * This status is sent when the conversation agent was unable to extract code blocks and filenames from an intent predictor response.
     */
    @SerializedName("no-code-blocks-found")
    NoCodeBlocksFound("no-code-blocks-found"),

    /**
     * This status is sent when the conversation agent has been able to generate an edit plan for the given user query.
     */
    @SerializedName("edit-plan-generated")
    EditPlanGenerated("edit-plan-generated"),

    /**
     * This status is sent when the conversation agent triggered the generation of a file.
     */
    @SerializedName("updated-code-generating")
    UpdatedCodeGenerating("updated-code-generating"),

    /**
     * This status is sent when the conversation agent was able to generate the updated file.
     */
    @SerializedName("updated-code-generated")
    UpdatedCodeGenerated("updated-code-generated"),

    /**
     * This status is unknown for plugins.
     */
    @SerializedName("unknown")
    Unknown("unknown")
}
