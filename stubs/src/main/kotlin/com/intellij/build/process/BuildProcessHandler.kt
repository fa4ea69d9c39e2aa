// Stand-in for the host IDE's BuildProcessHandler: the process of a build run.
package com.intellij.build.process

import com.intellij.execution.process.ProcessHandler

abstract class BuildProcessHandler : ProcessHandler()
