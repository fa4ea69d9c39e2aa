// Stand-in for the host IDE's ProcessHandler: the process of a run.
package com.intellij.execution.process

abstract class ProcessHandler
