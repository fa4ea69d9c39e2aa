/*
 * Holds the certificate strings that the language server returns for ListCertificatesCommand, as
 * its response type.
 */
package com.github.cyvotia.debug

data class ListCertificatesCommandResponse(val certificates: List<String>)
