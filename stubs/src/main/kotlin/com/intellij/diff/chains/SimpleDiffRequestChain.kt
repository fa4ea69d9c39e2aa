// Stand-in for the host IDE's SimpleDiffRequestChain: a chain of given requests.
package com.intellij.diff.chains

import com.intellij.diff.requests.DiffRequest

class SimpleDiffRequestChain(vararg requests: DiffRequest) : DiffRequestChain {
    override val requests: List<DiffRequest> = requests.toList()
}
