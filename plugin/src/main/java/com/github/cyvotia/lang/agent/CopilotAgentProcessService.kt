package com.github.cyvotia.lang.agent

import com.github.cyvotia.lang.agent.rpc.JsonRPC
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.json.JsonRpcMethod
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.CancellablePromise
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Runs the language server as a child process and talks JSON-RPC to it over its stdio. The server
 * starts on the first use, and is started again when it ends, up to MAX_RESTART_ATTEMPTS times.
 */
class CopilotAgentProcessService : Disposable {
    private val notificationListeners =
        CopyOnWriteArrayList<JsonRpcNotificationListener>(listOf(FeatureFlagsChangeNotificationListener()))
    private val requestListeners = ConcurrentHashMap<String, (JsonElement?) -> Any?>()
    private var agent: Agent? = null
    private var restartCount = 0
    private var disposed = false
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "Language server requests").apply { isDaemon = true } }

    /** One run of the server: its process, the channel to it and its requests still unanswered. */
    private class Agent(val process: Process, val remote: RemoteEndpoint) {
        val pending: MutableSet<CompletableFuture<*>> = ConcurrentHashMap.newKeySet()
    }

    /** Takes the server's notifications and requests, and hands them to their listeners. */
    private val localEndpoint = object : Endpoint {
        override fun notify(method: String, parameter: Any?) {
            val message = parameter as? JsonElement ?: JsonNull.INSTANCE
            if (notificationListeners.none { it.handleMessage(method, message) }) LOG.debug("Unhandled notification $method")
        }

        override fun request(method: String, parameter: Any?): CompletableFuture<*> {
            val listener = requestListeners[method]
                ?: throw ResponseErrorException(ResponseError(ResponseErrorCode.MethodNotFound, "Unhandled method $method", null))
            return CompletableFuture.supplyAsync { listener(parameter as? JsonElement) }
        }
    }

    fun addNotificationListener(listener: JsonRpcNotificationListener) {
        notificationListeners.add(listener)
    }

    /** Answers the server's requests of this method with what the listener returns. */
    fun addRequestListener(method: String, listener: (JsonElement?) -> Any?) {
        requestListeners[method] = listener
    }

    /** Starts the server unless it runs; it sends its notifications from then on. */
    fun start() {
        sender.execute { agent() }
    }

    /**
     * Sends the command from one sending thread, in the order of the calls, so that neither the
     * caller nor the EDT waits for the server to start.
     */
    fun <R> executeCommand(command: JsonRpcCommand<R>): CancellablePromise<R> {
        val promise = AsyncPromise<R>()
        sender.execute {
            if (promise.isCancelled) return@execute
            try {
                val future = request(agent(), command.commandName, command)
                future.whenComplete { result, error ->
                    if (error != null) promise.setError(error)
                    else promise.setResult(JsonRPC.parseResponse(result as? JsonElement ?: JsonNull.INSTANCE, command.responseType))
                }
                // A cancelled promise cancels the request, which tells the server so.
                promise.onError { if (promise.isCancelled) future.cancel(true) }
            } catch (e: Exception) {
                promise.setError(e)
            }
        }
        return promise
    }

    /** Sends the command as a notification, which the server does not answer, in the order of the calls. */
    fun sendNotification(command: JsonRpcCommand<*>) {
        sender.execute {
            try {
                agent().remote.notify(command.commandName, command)
            } catch (e: Exception) {
                LOG.warn("Notification ${command.commandName} not sent", e)
            }
        }
    }

    private fun request(agent: Agent, method: String, params: Any?): CompletableFuture<Any> =
        agent.remote.request(method, params).also { future ->
            agent.pending.add(future)
            future.whenComplete { _, _ -> agent.pending.remove(future) }
        }

    /** The running server; a start that fails counts as a restart, so the command line can change. */
    @Synchronized
    private fun agent(): Agent {
        check(!disposed) { "Language server service is disposed" }
        agent?.let { return it }
        check(restartCount <= CopilotAgentCommandLine.MAX_RESTART_ATTEMPTS) { "Language server stopped after ${CopilotAgentCommandLine.MAX_RESTART_ATTEMPTS} restarts" }
        while (true) {
            try {
                return start(restartCount).also { agent = it }
            } catch (e: Exception) {
                if (++restartCount > CopilotAgentCommandLine.MAX_RESTART_ATTEMPTS) throw e
                LOG.warn("Language server did not start; restart $restartCount", e)
            }
        }
    }

    private fun start(restartCount: Int): Agent {
        val process = CopilotAgentCommandLine.createAgentCommandLine(LOG.isDebugEnabled, restartCount).createProcess()
        // Every method's params and result are read as JSON, for the listeners and commands to read.
        val jsonHandler = object : MessageJsonHandler(emptyMap()) {
            override fun getJsonRpcMethod(name: String): JsonRpcMethod =
                super.getJsonRpcMethod(name) ?: JsonRpcMethod.request(name, JsonElement::class.java, JsonElement::class.java)
        }
        val remote = RemoteEndpoint(StreamMessageConsumer(process.outputStream, jsonHandler), localEndpoint)
        jsonHandler.methodProvider = remote
        val agent = Agent(process, remote)
        thread(isDaemon = true, name = "Language server stderr") {
            process.errorStream.bufferedReader().forEachLine { LOG.debug("Language server: $it") }
        }
        thread(isDaemon = true, name = "Language server") {
            try {
                StreamMessageProducer(process.inputStream, jsonHandler).listen(remote)
            } catch (e: Exception) {
                LOG.warn("Language server channel closed", e)
            }
            onExit(agent)
        }
        try {
            request(agent, "initialize", mapOf("processId" to ProcessHandle.current().pid(), "capabilities" to emptyMap<String, Any>()))
                .get(INITIALIZE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            process.destroy()
            throw IllegalStateException("Language server did not initialize", e)
        }
        remote.notify("initialized", emptyMap<String, Any>())
        return agent
    }

    /** Fails the requests the server left unanswered, and starts it again unless it was stopped. */
    private fun onExit(agent: Agent) {
        agent.process.destroy()
        agent.pending.forEach { it.completeExceptionally(IllegalStateException("Language server exited")) }
        synchronized(this) {
            if (disposed || this.agent !== agent) return
            this.agent = null
            if (++restartCount > CopilotAgentCommandLine.MAX_RESTART_ATTEMPTS) {
                LOG.warn("Language server exited after ${restartCount - 1} restarts; it stays stopped")
                return
            }
            LOG.warn("Language server exited with ${agent.process.waitFor()}; restart $restartCount")
            try {
                agent()
            } catch (e: Exception) {
                LOG.warn("Language server restart failed", e)
            }
        }
    }

    override fun dispose() {
        val agent = synchronized(this) { disposed = true; agent }
        sender.shutdown()
        agent?.process?.destroy()
    }

    companion object {
        private val LOG = Logger.getInstance(CopilotAgentProcessService::class.java)
        private const val INITIALIZE_TIMEOUT_SECONDS = 30L

        @JvmStatic
        fun getInstance(): CopilotAgentProcessService =
            ApplicationManager.getApplication().getService(CopilotAgentProcessService::class.java)
    }
}
