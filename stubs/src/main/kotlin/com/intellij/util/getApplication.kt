// Stand-in for the plugin's call form com.intellij.util.getApplication(): the one Application.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

fun getApplication(): Application = ApplicationManager.getApplication()
