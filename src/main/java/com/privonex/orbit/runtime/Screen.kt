package com.privonex.orbit.runtime

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

/**
 * A destination. It keys presenter and ui lookups, so implementations are usually data classes or
 * objects; to survive a saved back stack they are `@Serializable` and registered through
 * `Orbit.Builder.setScreenSerializers`.
 */
@Immutable
public interface Screen

/** A screen rendered by its ui alone, always with [StaticUiState] and no presenter. */
public interface StaticScreen : Screen

/** The state a presenter emits and a ui renders. */
@Stable
public interface OrbitUiState

/** The only state of a [StaticScreen]. */
public object StaticUiState : OrbitUiState

/** A value handed back to the screen beneath when a screen is popped. */
@Immutable
public interface PopResult
