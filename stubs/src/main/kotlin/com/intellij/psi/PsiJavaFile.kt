// Stand-in for the host IDE's PsiJavaFile: a parsed Java source file.
package com.intellij.psi

import com.intellij.pom.java.LanguageLevel

interface PsiJavaFile : PsiFile {
    val languageLevel: LanguageLevel
    val importList: PsiImportList?
    val packageName: String
    val classes: Array<PsiClass>
}
