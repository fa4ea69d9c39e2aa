/*
 * Decides from a JVM system property whether to send a canned edits-response command, and builds
 * that command with its flag set to true.
 */
package com.github.cyvotia.util;

import com.github.cyvotia.edit.conversation.agent.rpc.command.SetCopilotEditsResponseCommand;

public class CopilotEditsMockResponseUtil {

    public static SetCopilotEditsResponseCommand getMockCommand() {
        return new SetCopilotEditsResponseCommand(true);
    }

    public static boolean shouldSendCommand() {
        try {
            // Only the exact, case-sensitive value "true" enables this; an unset property returns
            // null, which equals rejects.
            return "true".equals(System.getProperty("github.copilot.features.edits.mock-response"));
        } catch (Exception e) {
            // Any failure reading the property, such as a SecurityException, counts as disabled.
            return false;
        }
    }

}
