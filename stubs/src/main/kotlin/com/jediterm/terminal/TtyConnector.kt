// Stand-in for the terminal emulator's TtyConnector: the input side of a terminal's process.
package com.jediterm.terminal

interface TtyConnector {
    fun write(string: String)
    val isConnected: Boolean
}
