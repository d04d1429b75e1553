/*
 * Renders a backstack through a NavDecoration, giving each record's screen saveable and retained
 * state scoped to the record's key. Whenever the record list changes, an effect compares the keys
 * against those seen before and drops the state of keys that vanished. Each record's screen is
 * drawn by OrbitContent, which falls back to an unavailable-route composable.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.Screen
import com.privonex.orbit.runtime.retained.LocalRetainedStateRegistry
import com.privonex.orbit.runtime.retained.RetainedStateProvider
import kotlinx.collections.immutable.toImmutableList

/**
 * Decorated backstack host. Owns per-record state lifecycle.
 */
@Composable
public fun NavigableOrbitContent(
    navigator: Navigator,
    backStack: BackStack<out BackStack.Record>,
    modifier: Modifier = Modifier,
    orbit: Orbit = LocalOrbit.current
        ?: error("No Orbit instance found. Wrap your content in ProvideOrbit."),
    decoration: NavDecoration = orbit.defaultNavDecoration,
    unavailableRoute: (@Composable (Screen, Modifier) -> Unit)? = orbit.onUnavailableContent,
) {
    val activeRecords = backStack.toImmutableList()

    // An empty backstack draws nothing and skips all the state setup below.
    if (activeRecords.isEmpty()) return

    val saveableStateHolder = rememberSaveableStateHolder()
    val retainedStateRegistry = LocalRetainedStateRegistry.current

    // Keys of the records seen on the previous pass. Keys that are no longer
    // in activeRecords belong to popped records, so their saveable and
    // retained state is evicted; then the set is replaced by the current keys.
    val liveKeys = remember { mutableSetOf<String>() }
    // Keyed on the list, so the effect runs again whenever the record list no longer equals the
    // previous one.
    LaunchedEffect(activeRecords) {
        val currentKeys = activeRecords.mapTo(mutableSetOf()) { it.key }
        liveKeys
            .minus(currentKeys)
            .forEach {
                // Both stores are cleared under the same key the providers below register with.
                saveableStateHolder.removeState(it)
                retainedStateRegistry.forgetValue(it)
            }
        liveKeys.clear()
        liveKeys.addAll(currentKeys)
    }

    decoration.DecoratedContent(
        items = activeRecords,
        currentIndex = backStack.size,
        modifier = modifier,
        contentKey = { it.key },
    ) { record ->
        saveableStateHolder.SaveableStateProvider(record.key) {
            /**
             * Keyed by record.key, the same key the effect above uses to evict this state.
             */
            RetainedStateProvider(record.key) {
                OrbitContent(
                    screen = record.screen,
                    navigator = navigator,
                    orbit = orbit,
                    unavailableContent = unavailableRoute ?: routeNotAvailable,
                )
            }
        }
    }
}
