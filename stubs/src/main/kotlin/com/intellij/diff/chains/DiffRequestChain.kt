// Stand-in for the host IDE's DiffRequestChain: the diff requests a diff view steps through.
package com.intellij.diff.chains

import com.intellij.diff.requests.DiffRequest

interface DiffRequestChain {
    val requests: List<DiffRequest>
}
