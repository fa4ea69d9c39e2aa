// Stand-in for the host IDE's LafManager: the source a LafManagerListener is told of.
package com.intellij.ide.ui

class LafManager private constructor()
