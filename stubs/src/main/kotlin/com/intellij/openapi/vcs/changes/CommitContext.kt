// Stand-in for the host IDE's CommitContext: data that travels with one commit.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.util.UserDataHolderBase

class CommitContext : UserDataHolderBase()
