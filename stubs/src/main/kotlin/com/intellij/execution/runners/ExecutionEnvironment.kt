// Stand-in for the host IDE's ExecutionEnvironment: what a run was started with.
package com.intellij.execution.runners

import com.intellij.openapi.project.Project

class ExecutionEnvironment(val project: Project, val executorId: String)
