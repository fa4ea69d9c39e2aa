// Stand-in for the host IDE's FilePatch: one file's text before and after, under names relative to a base folder.
package com.intellij.openapi.diff.impl.patch

class FilePatch(val beforeName: String?, val afterName: String?, val beforeText: String, val afterText: String)
