package com.github.cyvotia.featureflags;

import lombok.Value;

/**
 * Lombok makes the fields private final and generates getters and an all-args constructor in field
 * order. Callers pass the flags by position, so reordering fields silently swaps them.
 */
@Value
public class CopilotFeatureFlags {

    /* use RestrictedTelemetry when this is true  */
    boolean restrictedTelemetryEnabled;
    
    /* enable snippets search when this is true  */
    boolean snippyEnabled;

    /* enable chat function when this is true */
    boolean chatEnabled;

    /* enable inline chat function when this is true */
    boolean inlineChatEnabled;

    /* project context is enabled when this is true */
    boolean projectContextEnabled;
 
    /* java context provider is enabled when this is true */
    boolean javaContextProviderEnabled;
}
