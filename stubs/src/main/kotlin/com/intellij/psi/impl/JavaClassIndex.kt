// Stand-in part of the host IDE's Java support: the Java source files of a project by the qualified name of their
// top-level class, from each file's package line; rebuilt at most every five seconds.
package com.intellij.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class JavaClassIndex(private val project: Project) {
    @Volatile
    private var built: Pair<Long, Map<String, Path>>? = null

    fun find(qualifiedName: String): VirtualFile? =
        index()[qualifiedName]?.let { LocalFileSystem.getInstance().findFileByIoFile(it.toFile()) }

    private fun index(): Map<String, Path> {
        built?.takeIf { System.currentTimeMillis() - it.first < 5000 }?.let { return it.second }
        val base = project.basePath?.let { File(it).toPath() } ?: return emptyMap()
        val result = HashMap<String, Path>()
        walk(base) { file ->
            val pkg = runCatching { file.toFile().useLines { lines -> lines.take(200).firstNotNullOfOrNull { PACKAGE.find(it)?.groupValues?.get(1) } } }.getOrNull()
            val name = file.fileName.toString().removeSuffix(".java")
            // Keys come from the file name, not the declared classes, so a second top-level class
            // in a file is never found, unlike the host IDE's class lookup, which finds every
            // declared class.
            result.putIfAbsent(if (pkg.isNullOrEmpty()) name else "$pkg.$name", file)
        }
        built = System.currentTimeMillis() to result
        return result
    }

    private fun walk(dir: Path, onJava: (Path) -> Unit) {
        Files.newDirectoryStream(dir).use { entries ->
            for (entry in entries) {
                val name = entry.fileName.toString()
                if (Files.isDirectory(entry)) {
                    if (!name.startsWith(".") && name !in SKIPPED) walk(entry, onJava)
                } else if (name.endsWith(".java")) onJava(entry)
            }
        }
    }

    companion object {
        private val PACKAGE = Regex("""^\s*package\s+([\w.]+)\s*;""")
        private val SKIPPED = setOf("node_modules", "target", "build", "out")
        fun getInstance(project: Project): JavaClassIndex = project.getService(JavaClassIndex::class.java)
    }
}
