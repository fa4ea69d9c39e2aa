/*
 * Data object that Gson fills from JSON keys of the same names, carrying six boolean flags. Lombok
 * @Data generates accessors, equals, hashCode and toString, and NAME holds the notification's name
 * string.
 */
package com.github.cyvotia.lang.agent.notifications;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@Data
public class FeatureFlagsNotification {
    public static final @NotNull String NAME = "featureFlagsNotification";

    @SerializedName("rt")
    boolean rt;

    @SerializedName("sn")
    boolean sn;

    @SerializedName("chat")
    boolean chat;

    @SerializedName("ic")
    boolean ic;

    @SerializedName("pc")
    boolean pc;

    @SerializedName("jcp")
    boolean jcp;
}
