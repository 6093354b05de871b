/*
 * Holds a nullable avatar path that kotlinx.serialization reads and writes under the key
 * avatar_path.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AvatarPathPayload(@SerialName("avatar_path") val avatarPath: String?)
