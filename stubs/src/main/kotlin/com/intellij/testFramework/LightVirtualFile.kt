// Stand-in for the IntelliJ Platform's LightVirtualFile: a file that lives in memory only (url mock:///name).
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

open class LightVirtualFile @JvmOverloads constructor(private val fileName: String, var content: CharSequence = "") :
    VirtualFile() {
    override fun getName(): String = fileName
    override fun getPath(): String = "/$fileName"
    override fun getUrl(): String = "mock://$path"
    override fun isDirectory(): Boolean = false
    override fun isValid(): Boolean = true
    override fun isWritable(): Boolean = true
    override fun getParent(): VirtualFile? = null
    override fun getChildren(): Array<VirtualFile> = emptyArray()
    override fun toNioPath(): Path = throw UnsupportedOperationException("In-memory file: $fileName")
    /**
     * Encodes with the platform default charset, where the platform class uses the file's own
     * charset.
     */
    override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()

    override fun setBinaryContent(content: ByteArray) {
        this.content = String(content)
    }
}
