package com.github.cyvotia.platform.utils

import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ProjectUtilsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the best project is the open project, else the default project`() {
        val projects = ProjectManager.getInstance()
        projects.openProjects.forEach(projects::closeAndDispose)
        assertTrue(ProjectUtils.getBestProject().isDefault)

        val opened = projects.loadAndOpenProject(dir.path)

        assertSame(opened, ProjectUtils.getBestProject())
    }
}
