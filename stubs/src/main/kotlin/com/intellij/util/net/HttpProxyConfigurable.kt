// Stand-in for the host IDE's proxy settings page.
package com.intellij.util.net

import com.intellij.openapi.options.Configurable

class HttpProxyConfigurable : Configurable {
    override fun getDisplayName() = "HTTP Proxy"
}
