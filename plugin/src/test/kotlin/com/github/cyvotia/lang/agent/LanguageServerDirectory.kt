package com.github.cyvotia.lang.agent

import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.ExtensionContext
import java.nio.file.Path

/** The language server's stand-in, found from the plugin module's folder (Surefire points every test at it). */
fun languageServerDirectory(): Path =
    Path.of(System.getProperty("basedir", ".")).resolve("../stubs/language-server").toAbsolutePath().normalize()

/** `@ExtendWith(PaidLanguageServer::class)`: the class runs against the test-only server that answers as paid. */
class PaidLanguageServer : BeforeAllCallback {
    override fun beforeAll(context: ExtensionContext) {
        System.setProperty("cyvotia.agent.dir", languageServerDirectory().resolve("../../plugin/src/test/resources/paid-language-server").normalize().toString())
    }
}
