/*
 * The server's commit message reply; GitCommitService treats null or blank as an error.
 */
package com.github.cyvotia.git

data class GenerateCommitMessageResponse(val message: String?)
