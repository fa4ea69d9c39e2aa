// Stand-in for the bundled GitHub plugin's settings page.
package org.jetbrains.plugins.github.ui

import com.intellij.openapi.options.Configurable

class GithubSettingsConfigurable : Configurable {
    override fun getDisplayName() = "GitHub"
}
