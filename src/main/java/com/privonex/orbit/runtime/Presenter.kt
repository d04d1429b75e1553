/*
 * A Presenter produces a screen's state by running in composition. A Factory maps a screen,
 * navigator and context to a presenter, or to null when it does not handle that screen.
 * presenterOf turns a composable lambda into a Presenter whose present simply calls it.
 */
package com.privonex.orbit.runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

@Stable
public interface Presenter<UiState : OrbitUiState> {
    /** Runs in composition and returns the current state; it recomposes as that state changes. */
    @Composable
    public fun present(): UiState

    public fun interface Factory {
        public fun create(screen: Screen, navigator: Navigator, context: OrbitContext): Presenter<*>?
    }
}

/**
 * body is noinline because the returned object captures it for later calls.
 */
public inline fun <UiState : OrbitUiState> presenterOf(noinline body: @Composable () -> UiState): Presenter<UiState> = object : Presenter<UiState> {
    @Composable override fun present(): UiState = body()
}
