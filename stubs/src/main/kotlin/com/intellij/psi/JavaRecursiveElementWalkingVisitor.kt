// Stand-in for the host IDE's JavaRecursiveElementWalkingVisitor: visits every class reference of a Java file.
package com.intellij.psi

abstract class JavaRecursiveElementWalkingVisitor : PsiElementVisitor() {
    open fun visitReferenceElement(reference: PsiJavaCodeReferenceElement) = visitElement(reference)
}
