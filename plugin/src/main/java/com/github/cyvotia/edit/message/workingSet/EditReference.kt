package com.github.cyvotia.edit.message.workingSet

import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

/**
 * Something a message was sent with; files are the only kind so far.
 */
sealed interface EditReference

/**
 * Extension function to convert [List] of [EditReference] to [List] of [FileEditReference].
 *
 * @return [List] of [FileEditReference].
 */
fun List<EditReference>.toFileEditReferences(): List<FileEditReference> = this.filterIsInstance<FileEditReference>()

/**
 * An extension function to convert a [VirtualFile] to a [FileEditReference].
 */
fun VirtualFile.toFileEditReference(): FileEditReference = FileEditReference(this.getUri())

/**
 * An extension function to convert a [List] of [VirtualFile] to a [List] of [FileEditReference].
 */
@JvmName("virtualFilesToFileEditReferences")
fun List<VirtualFile>.toFileEditReferences(): List<FileEditReference> =
    this.filterNot { it is LightVirtualFile }.map { it.toFileEditReference() }
