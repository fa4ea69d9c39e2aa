// Stand-in for the host IDE's SimpleDiffRequest: two contents side by side, each with a title.
package com.intellij.diff.requests

import com.intellij.diff.contents.DiffContent

class SimpleDiffRequest(
    override val title: String?, val content1: DiffContent, val content2: DiffContent, val title1: String?, val title2: String?,
) : DiffRequest()
