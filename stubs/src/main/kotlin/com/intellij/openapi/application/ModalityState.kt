// Stand-in for the IntelliJ Platform's ModalityState: modality is not modelled; there is one state.
package com.intellij.openapi.application

class ModalityState private constructor() {
    companion object {
        @JvmStatic
        fun defaultModalityState(): ModalityState = ANY

        @JvmStatic
        fun any(): ModalityState = ANY

        private val ANY = ModalityState()
    }
}
