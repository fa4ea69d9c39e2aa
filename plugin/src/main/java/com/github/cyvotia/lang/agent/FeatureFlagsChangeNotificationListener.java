/*
 * Handles the agent's feature-flag notification on the JSON-RPC channel. A message with any other
 * name returns false, meaning it was not handled here. A matching message is parsed into
 * FeatureFlagsNotification and logged at debug level. It is then rebuilt as CopilotFeatureFlags
 * and passed both to FeatureFlagManager and, through CopilotFeatureFlagsService, to the
 * application. Returning true marks the message as consumed.
 */
package com.github.cyvotia.lang.agent;

import com.github.cyvotia.featureflags.CopilotFeatureFlags;
import com.github.cyvotia.featureflags.CopilotFeatureFlagsService;
import com.github.cyvotia.github.feature.FeatureFlagManager;
import com.github.cyvotia.lang.agent.notifications.FeatureFlagsNotification;
import com.github.cyvotia.lang.agent.rpc.JsonRPC;
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener;
import com.google.gson.JsonElement;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public class FeatureFlagsChangeNotificationListener implements JsonRpcNotificationListener {

    private static final Logger AGENT_LOG = Logger.getInstance("#copilot");

    @Override
    public boolean handleMessage(@NotNull String name, @NotNull JsonElement message) {
        if (!FeatureFlagsNotification.NAME.equals(name))
            return false;

        // The raw JSON element is mapped onto FeatureFlagsNotification, whose getters supply each
        // flag below.
        FeatureFlagsNotification featureFlags = JsonRPC.parseResponse(message, FeatureFlagsNotification.class);

        AGENT_LOG.debug(
                "FeatureFlags: rt=" + featureFlags.isRt() + ": sn=" + featureFlags.isSn() + ": chat="
                        + featureFlags.isChat() + ": ic=" + featureFlags.isIc() + ": pc=" + featureFlags.isPc());

        // Arguments are positional booleans and must follow field order: rt, sn, chat, edit (the
        // notification has none: always on), ic, pc, jcp. A mismatch compiles but mixes up the flags.
        CopilotFeatureFlags flags = new CopilotFeatureFlags(
                featureFlags.isRt(),
                featureFlags.isSn(),
                featureFlags.isChat(),
                true,
                featureFlags.isIc(),
                featureFlags.isPc(),
                featureFlags.isJcp());

        // The shared manager is set before the application is notified, so anything notified that
        // reads FeatureFlagManager sees the new values.
        FeatureFlagManager.INSTANCE.setFeatureFlags(flags);
        CopilotFeatureFlagsService.notifyApplication(flags);

        return true;
    }

}
