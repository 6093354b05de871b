/*
 * Shows four labelled text fields for venue name, address, city and country. Each field is bound
 * to its own state holder, and every edit goes straight into that holder. Only the country field
 * reshapes what is typed.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.fenletix.android.core.mwText

@Composable
internal fun LazyItemScope.VenueSection(
    language: String,
    venueState: MutableState<String>,
    addressState: MutableState<String>,
    cityState: MutableState<String>,
    countryState: MutableState<String>,
) {
    SectionTitle(mwText(language, "Lieu", "Location", "Esika"))
    var venue by venueState
    Field(venue, { venue = it }, mwText(language, "Nom du lieu", "Venue name", "Nkombo ya esika"))

    var address by addressState
    Field(address, { address = it }, mwText(language, "Adresse", "Address", "Adresse"))

    var city by cityState
    Field(city, { city = it }, mwText(language, "Ville", "City", "Engumba"))

    var country by countryState
    // Each edit is uppercased and cut to its first two characters, so typing "cdx" stores "CD".
    // Text shorter than two characters is kept as typed.
    Field(country, { country = it.uppercase().take(2) }, mwText(language, "Pays (code)", "Country code", "Code ya mboka"))
}
