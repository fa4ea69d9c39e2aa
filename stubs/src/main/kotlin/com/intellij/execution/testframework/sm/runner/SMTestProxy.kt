// Stand-in for the host IDE's SMTestProxy: a test or suite of a test run.
package com.intellij.execution.testframework.sm.runner

open class SMTestProxy(val name: String, val isSuite: Boolean) {
    class SMRootTestProxy : SMTestProxy("[root]", true)
}
