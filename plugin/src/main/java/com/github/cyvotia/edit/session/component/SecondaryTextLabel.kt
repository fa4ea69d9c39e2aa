/*
 * Declares a JLabel subclass that adds nothing beyond the given text.
 */
package com.github.cyvotia.edit.session.component

import javax.swing.JLabel

class SecondaryTextLabel(text: String) : JLabel(text)
