// Stand-in for the host IDE's DiffRequest: what a diff view shows, with user data (e.g. extra actions).
package com.intellij.diff.requests

import com.intellij.openapi.util.UserDataHolderBase

abstract class DiffRequest : UserDataHolderBase() {
    abstract val title: String?
}
