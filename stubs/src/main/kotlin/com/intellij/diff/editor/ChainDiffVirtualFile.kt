// Stand-in for the host IDE's ChainDiffVirtualFile: an in-memory file that stands for a diff view of a chain.
package com.intellij.diff.editor

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.testFramework.LightVirtualFile

class ChainDiffVirtualFile(val chain: DiffRequestChain, name: String) : LightVirtualFile(name) {
    override fun isWritable() = false
}
