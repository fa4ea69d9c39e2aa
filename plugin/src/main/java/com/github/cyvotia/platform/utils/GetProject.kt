package com.github.cyvotia.platform.utils

import com.intellij.openapi.project.Project

/**
 * The best matching project, for callers that ask for it as a function.
 */
fun getProject(): Project = project
