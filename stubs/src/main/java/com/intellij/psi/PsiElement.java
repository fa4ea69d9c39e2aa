// Stand-in for the host IDE's PsiElement: a part of a file's syntax tree. Java, so that its file and text are
// platform types for Kotlin callers (a folder has neither).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public interface PsiElement {
    Project getProject();

    PsiFile getContainingFile();

    String getText();

    Icon getIcon(int flags);

    default void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }
}
