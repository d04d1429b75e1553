package com.privonex.orbit.foundation

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.privonex.orbit.runtime.Screen

/**
 * Fallback content that reports the given [Screen] as unavailable.
 */
internal val routeNotAvailable: @Composable (Screen, Modifier) -> Unit = { screen, modifier ->
    BasicText("Route not available: $screen", modifier)
}
