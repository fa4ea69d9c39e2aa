/*
 * Holds the report text that the language server returns for DiagnosticsCommand, as its response
 * type.
 */
package com.github.cyvotia.debug

data class DiagnosticsCommandResponse(val report: String)
