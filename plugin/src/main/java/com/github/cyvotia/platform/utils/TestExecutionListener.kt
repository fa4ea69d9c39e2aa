/*
 * Declares one callback per test-run event: the run root arrives at start and finish, individual
 * tests and suites arrive as SMTestProxy nodes, and the custom progress events carry only a count
 * or a category name, or nothing at all.
 */
package com.github.cyvotia.platform.utils

import com.intellij.execution.testframework.sm.runner.SMTestProxy

/**
 * Receives the test run events that [subscribeToTestExecution] forwards.
 */
interface TestExecutionListener {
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
}
