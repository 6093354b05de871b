/*
 * Bundles the five values for registering a device push token into one serializable object.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys come from the p_-prefixed SerialName values, not from the Kotlin property names.
 */
@Serializable
internal data class RegisterPushTokenParams(
    @SerialName("p_device_token")
    val deviceToken: String,
    @SerialName("p_app_bundle_id")
    val appBundleId: String,
    @SerialName("p_environment")
    val environment: String,
    @SerialName("p_device_id")
    val deviceId: String,
    @SerialName("p_locale")
    val locale: String
)
