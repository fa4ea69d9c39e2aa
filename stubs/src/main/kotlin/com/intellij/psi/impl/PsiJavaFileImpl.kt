// Stand-in part of the host IDE's Java support: a Java file parsed with JavaParser; imports and class references
// resolve to the project's own classes (JavaClassIndex).
package com.intellij.psi.impl

import com.github.javaparser.JavaParser
import com.github.javaparser.ParserConfiguration
import com.github.javaparser.ast.CompilationUnit
import com.github.javaparser.ast.ImportDeclaration
import com.github.javaparser.ast.body.TypeDeclaration
import com.github.javaparser.ast.type.ClassOrInterfaceType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.JavaRecursiveElementWalkingVisitor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiImportList
import com.intellij.psi.PsiImportStatementBase
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import java.io.File
import javax.swing.Icon

class PsiJavaFileImpl(project: Project, file: VirtualFile) : PsiFileBase(project, file), PsiJavaFile {
    private val unit: CompilationUnit? by lazy {
        JavaParser(ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.BLEEDING_EDGE)).parse(text).result.orElse(null)
    }

    override val packageName: String get() = unit?.packageDeclaration?.map { it.nameAsString }?.orElse("") ?: ""

    /**
     * The host IDE takes the language level from project and module settings; this stub reads the
     * nearest pom.xml or Gradle build file, else the running Java version.
     */
    override val languageLevel: LanguageLevel get() = LanguageLevel.forFeature(javaFeature(File(virtualFile.path).parentFile))

    override val classes: Array<PsiClass>
        get() = unit?.types?.map { JavaClass(this, it.nameAsString) }?.toTypedArray() ?: emptyArray()

    override val importList: PsiImportList?
        get() = unit?.let { u ->
            object : JavaElement(this@PsiJavaFileImpl), PsiImportList {
                override fun getText() = u.imports.joinToString("") { it.toString() }
                override val allImportStatements: Array<PsiImportStatementBase> = u.imports.map { Import(it) }.toTypedArray()
            }
        }

    override fun accept(visitor: PsiElementVisitor) {
        visitor.visitFile(this)
        // Unlike the host IDE's walking visitor, which visits every element, only the file and
        // each class type reference are visited here.
        if (visitor !is JavaRecursiveElementWalkingVisitor) return
        unit?.findAll(ClassOrInterfaceType::class.java)?.forEach { visitor.visitReferenceElement(Reference(it)) }
    }

    /** A class by qualified name: a top-level class of a project file, or one nested in it. */
    private fun findClass(qualifiedName: String): PsiClass? {
        var name = qualifiedName
        while (true) {
            JavaClassIndex.getInstance(project).find(name)?.let { file ->
                val psi = PsiManager.getInstance(project).findFile(file) as? PsiJavaFileImpl ?: return null
                return JavaClass(psi, qualifiedName.substringAfterLast('.'))
            }
            if ('.' !in name) return null
            name = name.substringBeforeLast('.')
        }
    }

    /** A simple class name as the file sees it: its own classes, single imports, its package, on-demand imports. */
    private fun resolveSimple(simpleName: String): PsiClass? {
        unit?.findAll(TypeDeclaration::class.java)?.firstOrNull { it.nameAsString == simpleName }?.let { return JavaClass(this, simpleName) }
        val imports = unit?.imports.orEmpty()
        imports.firstOrNull { !it.isAsterisk && !it.isStatic && it.name.identifier == simpleName }?.let { return findClass(it.nameAsString) }
        findClass(if (packageName.isEmpty()) simpleName else "$packageName.$simpleName")?.let { return it }
        return imports.filter { it.isAsterisk && !it.isStatic }.firstNotNullOfOrNull { findClass("${it.nameAsString}.$simpleName") }
    }

    private inner class Import(private val declaration: ImportDeclaration) : JavaElement(this@PsiJavaFileImpl), PsiImportStatementBase {
        override fun getText() = declaration.toString().trim()
        override val isOnDemand get() = declaration.isAsterisk
        override fun resolve(): PsiElement? = when {
            declaration.isAsterisk -> null
            declaration.isStatic -> findClass(declaration.name.qualifier.map { it.asString() }.orElse(""))
            else -> findClass(declaration.nameAsString)
        }
    }

    private inner class Reference(private val type: ClassOrInterfaceType) : JavaElement(this@PsiJavaFileImpl), PsiJavaCodeReferenceElement {
        override fun getText(): String = type.asString()
        override val referenceName get() = type.nameAsString
        override val qualifier: PsiElement? get() = type.scope.map { Reference(it) }.orElse(null)
        /**
         * Only the project's own source classes resolve here; JDK and library classes, which the
         * host IDE finds, give null.
         */
        override fun resolve(): PsiElement? = if (type.scope.isPresent) findClass(type.nameWithScope) else resolveSimple(type.nameAsString)
    }

    private companion object {
        private val POM_LEVEL = Regex("""<(?:maven\.compiler\.)?(?:release|source)>\s*(?:1\.)?(\d+)\s*<""")
        private val GRADLE_LEVEL = Regex("""(?:VERSION_(?:1_)?|JavaLanguageVersion\.of\(|jvmToolchain\(|sourceCompatibility\s*=\s*['"]?(?:1\.)?)(\d+)""")

        /** The Java version the nearest build file sets, else the version this host runs on. */
        fun javaFeature(dir: File?): Int = generateSequence(dir) { it.parentFile }.firstNotNullOfOrNull { d ->
            File(d, "pom.xml").takeIf { it.isFile }?.let { POM_LEVEL.find(it.readText())?.groupValues?.get(1)?.toInt() }
                ?: listOf("build.gradle", "build.gradle.kts").map { File(d, it) }.firstOrNull { it.isFile }
                    ?.let { GRADLE_LEVEL.find(it.readText())?.groupValues?.get(1)?.toInt() }
        } ?: Runtime.version().feature()
    }
}

/** A class declared in a parsed Java file. */
internal class JavaClass(private val file: PsiJavaFileImpl, override val name: String) : JavaElement(file), PsiClass {
    /**
     * For a nested class this gives package plus simple name, without the outer class the host IDE
     * includes.
     */
    override val qualifiedName get() = file.packageName.let { if (it.isEmpty()) name else "$it.$name" }
    override fun getContainingFile(): PsiJavaFileImpl = file
    /**
     * The host IDE gives only the class's own text; this stub gives the whole file's.
     */
    override fun getText(): String = file.text
    override fun equals(other: Any?) = other is JavaClass && other.file == file && other.name == name
    override fun hashCode() = file.hashCode() * 31 + name.hashCode()
}

/** An element inside a parsed Java file. */
internal abstract class JavaElement(private val file: PsiFile) : PsiElement {
    override fun getProject(): Project = file.project
    override fun getContainingFile(): PsiFile = file
    override fun getText(): String? = null
    override fun getIcon(flags: Int): Icon = file.getIcon(flags)
}
