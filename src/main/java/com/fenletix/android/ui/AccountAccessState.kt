/*
 * Lists six singleton states of account access, so a when over this sealed type can cover each.
 */
package com.fenletix.android.ui

internal sealed interface AccountAccessState {
    data object Guest : AccountAccessState
    data object Checking : AccountAccessState
    data object Active : AccountAccessState
    data object Suspended : AccountAccessState
    data object Deleted : AccountAccessState
    data object Failed : AccountAccessState
}
