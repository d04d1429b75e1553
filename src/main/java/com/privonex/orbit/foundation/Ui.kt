/*
 * Declares a composable renderer tied to one OrbitUiState type, a factory that maps a Screen and
 * OrbitContext to such a renderer or null, and a lambda-wrapping builder.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import com.privonex.orbit.runtime.OrbitContext
import com.privonex.orbit.runtime.OrbitUiState
import com.privonex.orbit.runtime.Screen

@Stable
public interface Ui<UiState : OrbitUiState> {
    @Composable
    public fun Content(state: UiState, modifier: Modifier)

    public fun interface Factory {
        public fun create(screen: Screen, context: OrbitContext): Ui<*>?
    }
}

/**
 * The anonymous object's Content forwards both arguments to body; noinline lets the object keep
 * the lambda.
 */
public inline fun <UiState : OrbitUiState> ui(noinline body: @Composable (UiState, Modifier) -> Unit): Ui<UiState> = object : Ui<UiState> {
    @Composable override fun Content(state: UiState, modifier: Modifier) = body(state, modifier)
}
