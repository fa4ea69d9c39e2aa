package com.github.cyvotia.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.OptionTag
import java.time.ZonedDateTime

/**
 * The application service that keeps the settings of this machine only, in a file that is not shared
 * with the user's other machines.
 */
@State(name = "CopilotLocalApplicationSettings", storages = [Storage("cyvotia.local.xml", roamingType = RoamingType.DISABLED)])
class CopilotLocalApplicationSettings : PersistentStateComponent<CopilotLocalApplicationSettings> {
    @OptionTag(converter = ZonedDateTimeConverter::class)
    var lastUpdateCheck: ZonedDateTime? = null

    override fun getState(): CopilotLocalApplicationSettings = this

    override fun loadState(state: CopilotLocalApplicationSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }

    /** Stores a time as ISO text with its offset and zone, e.g. "2024-05-02T09:30+02:00[Europe/Berlin]". */
    class ZonedDateTimeConverter : Converter<ZonedDateTime>() {
        override fun fromString(value: String): ZonedDateTime = ZonedDateTime.parse(value)

        override fun toString(value: ZonedDateTime): String = value.toString()
    }

    companion object {
        @JvmStatic
        fun settings(): CopilotLocalApplicationSettings =
            ApplicationManager.getApplication().getService(CopilotLocalApplicationSettings::class.java)
    }
}
