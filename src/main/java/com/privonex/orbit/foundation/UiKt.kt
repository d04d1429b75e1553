@file:JvmName("UiKt")

package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.privonex.orbit.runtime.OrbitUiState

/**
 * body is noinline because the returned object captures it for later calls.
 */
public inline fun <UiState : OrbitUiState> ui(noinline body: @Composable (UiState, Modifier) -> Unit): Ui<UiState> = object : Ui<UiState> {
    @Composable override fun Content(state: UiState, modifier: Modifier) = body(state, modifier)
}
