/*
 * Zero-argument action for one profile: it stores the profile's id in selectedProfileId, then
 * passes that same id to onProfile.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixSocialConnectionProfile

internal class ProfileSelectAction(
    private val profile: FenletixSocialConnectionProfile,
    private val onProfile: (String) -> Unit,
    private val selectedProfileId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedProfileId.value = profile.id
        onProfile(profile.id)
    }
}
