package com.github.cyvotia.chat.agent.avatar

import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.SwingUtilities

/**
 * The avatar of a remote agent at icon size; a placeholder shows the blank image until the
 * agent's own arrives by update.
 */
class RemoteAgentAvatar private constructor(private var image: Image) : Icon {
    /** The last component it was painted on, repainted when the image changes. */
    private var paintedOn: Component? = null

    fun update(image: BufferedImage) {
        this.image = scaled(image)
        paintedOn?.let(SwingUtilities::getRoot)?.repaint()
    }

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        paintedOn = c
        g.drawImage(image, x, y, c)
    }

    override fun getIconWidth() = SIZE

    override fun getIconHeight() = SIZE

    companion object {
        private const val SIZE = 16

        val DEFAULT_IMAGE = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB)

        /**
         * A new placeholder on each read, since each is updated on its own.
         */
        val DEFAULT_ICON: RemoteAgentAvatar
            get() = RemoteAgentAvatar(DEFAULT_IMAGE)

        fun fromImage(image: BufferedImage) = RemoteAgentAvatar(scaled(image))

        private fun scaled(image: BufferedImage): Image = image.getScaledInstance(SIZE, SIZE, Image.SCALE_SMOOTH)
    }
}
