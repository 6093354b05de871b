/*
 * Draws the ticketing section of a lazy list: a free-event switch, a currency field, and a
 * fallback "other currency" field that appears while the main code is not exactly three characters
 * long. Four caller-owned MutableState objects hold the section's data, and local delegated vars
 * read and write them directly. The fallback field copies its value into the main currency once it
 * holds three letters, and that hides the fallback on the next recomposition.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fenletix.android.core.mwText

internal class CreateEventTicketsItem(
    private val language: String,
    private val freeState: MutableState<Boolean>,
    private val ticketsState: MutableState<List<TicketDraftUi>>,
    private val currencyState: MutableState<String>,
    private val customCurrencyState: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
            // The getValue and setValue delegates mean that each assignment below, such as free =
            // gratuit, writes into the caller's MutableState rather than into a local copy.
            var free by freeState
            var tickets by ticketsState
            var currency by currencyState
            var customCurrency by customCurrencyState
            SectionTitle(mwText(language, "Billetterie", "Tickets", "Batike"))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(mwText(language, "Événement gratuit", "Free event", "Événement ya ofele"))
                Switch(checked = free, onCheckedChange = { gratuit ->
                    free = gratuit
                    // A free event resets every ticket price to zero
                    if (gratuit) {
                        // copy keeps every other field of each draft. Switching free back off
                        // leaves the prices at "0", because nothing restores the earlier values.
                        tickets = tickets.map { it.copy(price = "0") }
                    }
                })
            }

            // Currency codes are kept as at most three upper-case letters
            Field(
                currency,
                { value ->
                    currency = value.uppercase().filter { it.isLetter() }.take(3)
                },
                mwText(language, "Devise (USD, CAD, EUR…)", "Currency (USD, CAD, EUR…)", "Devise (USD, CAD, EUR…)")
            )

            // An empty or partly typed code shows this field. For example, typing "us" stores
            // "US", whose length is 2. The filter keeps any Unicode letter, so "é" survives as "É"
            // and counts toward the three.
            if (currency.length != 3) {
                Field(
                    customCurrency,
                    { value ->
                        customCurrency = value.uppercase().filter { it.isLetter() }.take(3)
                        // For example, typing "eur" stores "EUR", which is then copied into
                        // currency. The currency length becomes 3, so this field disappears on the
                        // next recomposition, while customCurrency still holds "EUR".
                        if (customCurrency.length == 3) {
                            currency = customCurrency
                        }
                    },
                    mwText(language, "Autre devise", "Other currency", "Devise mosusu")
                )
            }
    }
}
