// Stand-in for the host IDE's ScopeDescriptor: a search scope picked for a search.
package com.intellij.ide.util.scopeChooser

import com.intellij.psi.search.SearchScope

class ScopeDescriptor(val scope: SearchScope?) {
    val displayName: String get() = scope.toString()
}
