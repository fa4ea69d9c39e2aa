// Stand-in for the host IDE's SMTRunnerEventsListener: told of the events of a test run.
package com.intellij.execution.testframework.sm.runner

import com.intellij.util.messages.Topic

interface SMTRunnerEventsListener {
    fun onTestingStarted(testsRoot: SMTestProxy.SMRootTestProxy)
    fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy)
    fun onTestsCountInSuite(count: Int)
    fun onTestStarted(test: SMTestProxy)
    fun onTestFinished(test: SMTestProxy)
    fun onTestFailed(test: SMTestProxy)
    fun onTestIgnored(test: SMTestProxy)
    fun onSuiteFinished(suite: SMTestProxy)
    fun onSuiteStarted(suite: SMTestProxy)
    fun onCustomProgressTestsCategory(categoryName: String?, testCount: Int)
    fun onCustomProgressTestStarted()
    fun onCustomProgressTestFailed()
    fun onCustomProgressTestFinished()
    fun onSuiteTreeNodeAdded(testProxy: SMTestProxy)
    fun onSuiteTreeStarted(suite: SMTestProxy)

    companion object {
        @JvmField
        val TEST_STATUS = Topic("test status", SMTRunnerEventsListener::class.java)
    }
}
