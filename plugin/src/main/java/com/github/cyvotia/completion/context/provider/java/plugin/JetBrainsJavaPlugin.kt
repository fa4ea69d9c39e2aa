/*
 * Builds Java context for a Java source file from the IDE's PSI. It records the file's language
 * level as its Java version, plus the full text of the local project files it depends on.
 * getContextForFile blocks while it resolves the PSI file and then gathers two kinds of
 * dependencies: classes named by import statements and unqualified references to classes in the
 * same package. Both collectors drop the file itself and anything the project index places in
 * library classes or sources. Every PSI access runs inside a read action. External dependencies in
 * the result are always empty.
 */
package com.github.cyvotia.completion.context.provider.java.plugin

import com.github.cyvotia.completion.context.provider.java.ExternalJavaDependency
import com.github.cyvotia.completion.context.provider.java.JavaContext
import com.github.cyvotia.completion.context.provider.java.JavaLibraryParser
import com.github.cyvotia.completion.context.provider.java.JavaContextResult
import com.github.cyvotia.completion.context.provider.java.LocalJavaImport
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.isClassFile
import com.github.cyvotia.platform.utils.isJavaFile
import com.github.cyvotia.platform.utils.runReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaRecursiveElementWalkingVisitor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiUtilCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * NOTE:
 *
 * All of the below methods are dependent on if the JetBrains java plugin is running (if it is
 * installed and enabled).
 */
data class JetBrainsJavaPlugin(private val project: Project) : JavaPlugin {
    /**
     * Returns null for anything that is not a Java source file, including class files, and when
     * the PSI lookup gives no PsiJavaFile. Otherwise it always returns Success and never Updating.
     */
    override fun getContextForFile(file: VirtualFile): JavaContextResult? =
        if (file.isJavaFile && !file.isClassFile) {
            // runBlocking makes the call synchronous for the caller, while the PSI work runs on
            // Default dispatcher threads.
            runBlocking(Dispatchers.Default) {
                toPsiJavaFile(file)?.let {
                    JavaContextResult.Success(
                        JavaContext(
                            file = file.getUri(),
                            javaVersion = getJavaVersion(it),
                            localImports = getLocalImports(it),
                            externalDependencies = emptySet()
                        )
                    )
                }
            }
        } else {
            null
        }

    /**
     * The safe cast yields null both when no PSI file is found and when the file is not parsed as
     * Java.
     */
    private fun toPsiJavaFile(file: VirtualFile) =
        runReadAction { PsiManager.getInstance(project).findFile(file) as? PsiJavaFile }

    private fun getJavaVersion(javaFile: PsiJavaFile) =
        javaFile.languageLevel.toJavaVersion().toString()

    /**
     * Rejects only files the index places in library classes or library sources; every other file
     * counts as local.
     */
    fun isLocalProjectFile(file: VirtualFile): Boolean {
        val fileIndex = ProjectFileIndex.getInstance(project)
        return runReadAction { !fileIndex.isInLibraryClasses(file) && !fileIndex.isInLibrarySource(file) }
    }

    /**
     * Combines the two sets as a union: explicit imports, then same-package references.
     */
    private fun getLocalImports(javaFile: PsiJavaFile) =
        getExplicitLocalImports(javaFile) + getImplicitLocalImports(javaFile)

    private fun getExplicitLocalImports(javaFile: PsiJavaFile): Set<LocalJavaImport> =
        runReadAction {
            buildSet {
                // Skips unresolved imports and any resolved element that has no backing virtual
                // file.
                javaFile.importList?.allImportStatements?.forEach { statement ->
                    statement.resolve()?.also { element ->
                        val file = PsiUtilCore.getVirtualFile(element)
                        // Excluding the current file keeps it from listing itself. The snippet is
                        // the entire containing file, not only the imported declaration.
                        if (file != null && file != javaFile.virtualFile && isLocalProjectFile(file)) {
                            add(LocalJavaImport(file.getUri(), element.containingFile.text))
                        }
                    }
                }
            }
        }

    private fun getImplicitLocalImports(javaFile: PsiJavaFile) =
        runReadAction {
            buildSet {
                // Same-package classes need no import statement. They are found by walking every
                // code reference and keeping those that resolve into this package.
                val currentPackage = javaFile.packageName

                javaFile.accept(
                    object : JavaRecursiveElementWalkingVisitor() {
                        override fun visitReferenceElement(reference: PsiJavaCodeReferenceElement) {
                            // Calling super first keeps the recursive walk going into this
                            // reference's children, even when the reference itself is filtered out
                            // below.
                            super.visitReferenceElement(reference)
                            // Only unqualified names are considered; a reference written with a
                            // qualifier, such as a.B, is skipped.
                            if (reference.qualifier != null) return

                            val resolved = reference.resolve() as? PsiClass ?: return
                            val resolvedFile = resolved.containingFile as? PsiJavaFile ?: return

                            // This drops references to classes declared in the current file
                            // itself.
                            if (resolvedFile.packageName == currentPackage && resolvedFile != javaFile) {
                                val file = PsiUtilCore.getVirtualFile(resolved) ?: return
                                if (isLocalProjectFile(file)) {
                                    add(
                                        LocalJavaImport(
                                            file.getUri(),
                                            resolvedFile.text
                                        )
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }

    /**
     * Walks the module's order entries recursively, leaving out the SDK and module sources. It
     * adds each library that JavaLibraryParser recognises by its presentable name; a file with no
     * module gives an empty set.
     */
    private fun getExternalDependencies(javaFile: PsiJavaFile): Set<ExternalJavaDependency> =
        buildSet {
            ModuleUtilCore.findModuleForFile(javaFile)?.also { module ->
                ModuleRootManager.getInstance(module).orderEntries().withoutSdk().withoutModuleSourceEntries()
                    .recursively()
                    .forEachLibrary { library ->
                        JavaLibraryParser.parseLibrary(library.presentableName)?.also { dependency -> add(dependency) }
                        // Returning true continues the iteration over the remaining libraries,
                        // whether or not this one was recognised.
                        true
                    }
            }
        }
}
