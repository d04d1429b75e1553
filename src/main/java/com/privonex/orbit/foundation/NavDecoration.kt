package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.collections.immutable.ImmutableList

/**
 * Presentation seam for the navigation renderer.
 *
 * Callers depend only on a plain [ImmutableList] of keys and a content lambda, so the
 * renderer behind this interface can be swapped without touching any call site.
 */
interface NavDecoration {

    /**
     * Renders [items] using the backing renderer.
     *
     * [items] is the effective backstack, [currentIndex] is the position passed along with it,
     * [contentKey] is the stable key fed to the renderer, and [content] renders a given key.
     */
    @Composable
    fun <T> DecoratedContent(
        items: ImmutableList<T>,
        currentIndex: Int,
        modifier: Modifier,
        contentKey: (T) -> Any,
        content: @Composable (T) -> Unit,
    )
}
