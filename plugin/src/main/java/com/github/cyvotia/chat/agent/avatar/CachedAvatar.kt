/*
 * Supplies a remote agent's avatar, downloading it once in the background and handing out
 * placeholders until it arrives. Construction starts the download on an IO scope when the agent
 * has an avatar URL. get either returns the cached avatar or records and returns a placeholder.
 * When the download ends, the cache is set first, then each recorded placeholder receives the
 * image.
 */
package com.github.cyvotia.chat.agent.avatar

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.util.CoroutineScope
import java.awt.image.BufferedImage
import java.net.URI
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * As a data class, its equality and hash code depend only on the agent.
 */
internal data class CachedAvatar(private val agent: RemoteAgent) {
    private val scope = CoroutineScope("CachedAvatar ${agent.slug}", Dispatchers.IO)
    private var cachedAvatar: RemoteAgentAvatar? = null
    private val cachedImageMutex = Mutex()

    internal val placeHolders: MutableList<RemoteAgentAvatar> = ArrayList()
    internal val placeHoldersMutex = Mutex()

    init {
        agent.avatarUrl?.let {
            scope.launch {
                val image = downloadAvatar(it)
                cacheAndUpdatePlaceHolders(image)
            }
        }
    }

    fun get(): RemoteAgentAvatar? {
        // Without a URL no download is launched, so a placeholder would never be updated; null is
        // returned instead.
        agent.avatarUrl ?: return null

        return runBlocking {
            cachedImageMutex.withLock {
                // until the download finishes, hand out a placeholder that is updated later
                // The placeholder is listed before the cache lock is released, so the download's
                // update loop, which runs after it sets the cache, always finds it.
                cachedAvatar ?: RemoteAgentAvatar.DEFAULT_ICON.also { placeHolder ->
                    placeHoldersMutex.withLock {
                        placeHolders.add(placeHolder)
                    }
                }
            }
        }
    }

    private fun downloadAvatar(avatarUrl: String): BufferedImage = try {
        // ImageIO.read yields null when no reader fits the data; the non-null assertion turns that
        // into an exception, so that case also falls back to the default image.
        ImageIO.read(URI.create(avatarUrl).toURL())!!
    } catch (t: Throwable) {
        AgentAvatarService.log.warn("failed to download agent icon", t)
        RemoteAgentAvatar.DEFAULT_IMAGE
    }

    private suspend fun cacheAndUpdatePlaceHolders(avatar: BufferedImage) {
        RemoteAgentAvatar.fromImage(avatar).let { newAvatar ->
            cachedImageMutex.withLock {
                cachedAvatar = newAvatar
            }
            placeHoldersMutex.withLock {
                placeHolders.forEach { placeHolder ->
                    placeHolder.update(avatar)
                }
            }
        }
    }
}
