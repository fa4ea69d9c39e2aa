package com.github.cyvotia.lang.agent

import java.nio.file.Path

/** The language server's stand-in, found from the plugin module's folder. */
fun languageServerDirectory(): Path =
    Path.of(System.getProperty("basedir", ".")).resolve("../stubs/language-server").toAbsolutePath().normalize()
