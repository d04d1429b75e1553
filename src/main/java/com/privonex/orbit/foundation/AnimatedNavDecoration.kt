/*
 * Renders the first of the given items through AnimatedContent and picks a push or pop transition
 * by whether currentIndex grew or shrank since the last committed composition. The AnimatedContent
 * scope is handed to content through LocalAnimatedVisibilityScope.
 */
package com.privonex.orbit.foundation

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier

import kotlinx.collections.immutable.ImmutableList

public object AnimatedNavDecoration : NavDecoration {
    @Composable
    override fun <T> DecoratedContent(
        items: ImmutableList<T>,
        currentIndex: Int,
        modifier: Modifier,
        contentKey: (T) -> Any,
        content: @Composable (T) -> Unit,
    ) {
        // Seeded with the first index, so the first composition counts as forward.
        val previousBackStackDepth = remember { mutableIntStateOf(currentIndex) }
        val forward = currentIndex >= previousBackStackDepth.intValue
        // This runs only after composition commits, so the comparison above sees the prior value:
        // 2 then 3 gives push, 3 then 1 gives pop, and an equal index also gives push.
        SideEffect { previousBackStackDepth.intValue = currentIndex }

        AnimatedContent(
            targetState = items.first(),
            modifier = modifier,
            transitionSpec = { if (forward) PushTransform else PopTransform },
            contentKey = contentKey,
        ) { item ->
            CompositionLocalProvider(LocalAnimatedVisibilityScope provides this) {
                key(contentKey(item)) {
                    content(item)
                }
            }
        }
    }
}
