// Stand-in part of the host IDE's PSI: a file whose content is not parsed.
package com.intellij.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PsiPlainFile(project: Project, file: VirtualFile) : PsiFileBase(project, file)
