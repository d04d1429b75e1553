/*
 * Keeps values outside composition in registries nested by string key, so state can outlast
 * content that leaves and comes back. The root registry is remembered by
 * continuityRetainedStateRegistry. RetainedStateProvider finds or creates a child registry under a
 * key in the current one and provides it downward. Forgetting that key in the parent therefore
 * drops the whole child registry, with everything its content kept, in one call.
 */
package com.privonex.orbit.runtime.retained

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/** Values kept under string keys for as long as the registry holds them, outside composition. */
public class RetainedStateRegistry {
    private val values = mutableMapOf<String, Any?>()

    /** Returns the value kept under [key], creating and keeping it with [create] when absent. */
    @Suppress("UNCHECKED_CAST")
    public fun <T> getOrPut(key: String, create: () -> T): T = values.getOrPut(key, create) as T

    /** Drops the value kept under [key], and with it all that was retained beneath it. */
    public fun forgetValue(key: String) {
        values.remove(key)
    }
}

/** The registry of the current hierarchy, provided by `ProvideOrbit` and [RetainedStateProvider]. */
public val LocalRetainedStateRegistry: ProvidableCompositionLocal<RetainedStateRegistry> =
    staticCompositionLocalOf { error("No RetainedStateRegistry found. Wrap your content in ProvideOrbit.") }

/** The root registry, remembered for as long as its caller stays composed. */
@Composable
public fun continuityRetainedStateRegistry(): RetainedStateRegistry = remember { RetainedStateRegistry() }

/**
 * Provides to [content] the registry kept under [key] in the current one, so that forgetting [key]
 * there drops all that [content] retained.
 */
@Composable
public fun RetainedStateProvider(key: String, content: @Composable () -> Unit) {
    val parent = LocalRetainedStateRegistry.current
    // Keyed on parent and key, so recomposition reuses the same child, and getOrPut returns a
    // child already kept under key, so content entering again sees its earlier values.
    val registry = remember(parent, key) { parent.getOrPut(key) { RetainedStateRegistry() } }
    CompositionLocalProvider(LocalRetainedStateRegistry provides registry, content = content)
}
