/*
 * Immutable set of seven boolean feature switches; Lombok @Value makes the fields private final
 * and generates the constructor, getters, equals and hashCode.
 */
package com.github.cyvotia.featureflags;

import lombok.Value;

@Value
public class CopilotFeatureFlags {
    boolean restrictedTelemetryEnabled;
    boolean snippyEnabled;
    boolean chatEnabled;
    boolean editEnabled;
    boolean inlineChatEnabled;
    boolean projectContextEnabled;
    boolean javaContextProviderEnabled;
}
