package com.github.cyvotia.actions

/**
 * Marks the plugin's own actions.
 */
interface CopilotAction
