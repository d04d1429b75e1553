@file:JvmName("NavDecorationKt")

package com.privonex.orbit.foundation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * The [androidx.compose.animation.SharedTransitionScope] provided by [SharedElementTransitionLayout],
 * or null outside it. Compose animates a shared element between two destinations whenever
 * both screens stamp the **same** [androidx.compose.animation.SharedContentState] key.
 */
val LocalSharedTransitionScope =
  staticCompositionLocalOf<SharedTransitionScope?> { null }

/**
 * The per-entry [AnimatedVisibilityScope], or null when none is provided. [orbitSharedElement]
 * reads it to tie a `sharedElement` to the right enter / exit animation, so a call site never has
 * to touch the animation-visibility scope itself.
 */
val LocalAnimatedVisibilityScope =
  staticCompositionLocalOf<AnimatedVisibilityScope?> { null }

/**
 * Divisor giving the fraction of its width by which the page behind slides, so it parallaxes
 * slowly behind the incoming page instead of sliding at the same speed. Shared by the push [PushTransform]
 * and pop [PopTransform] definitions below so the two remain mirror images.
 */
private const val PARALLAX_DIVISOR = 4

/**
 * Provides the [androidx.compose.animation.SharedTransitionScope] that [orbitSharedElement] reads,
 * making shared-element transitions available to every destination beneath it. For content that
 * uses no shared element it is a layer that changes nothing.
 */
@Composable
fun SharedElementTransitionLayout(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // The modifier goes on the shared-transition container, not on each destination.
  SharedTransitionLayout(modifier = modifier) {
    // The layout's receiver is the scope itself. Any destination composed inside content reads it
    // as non-null, and anything composed outside this provider still sees null.
    CompositionLocalProvider(LocalSharedTransitionScope provides this, content = content)
  }
}

/**
 * Marks a composable as a shared-element endpoint keyed by [key]. When the SAME [key]
 * appears in the source and destination screens, this element animates between its two bounds across
 * a push and back again on a pop.
 *
 * Keep [key] stable and semantic (e.g. the id of the item the two screens share), NEVER a position or a looping counter,
 * so source and destination agree. Outside a [SharedElementTransitionLayout] or without an
 * [AnimatedVisibilityScope], it is an inert no-op that returns the modifier unchanged.
 */
@Composable
fun Modifier.orbitSharedElement(key: Any): Modifier {
  // Each missing scope returns the receiver as it is, so modifiers chained earlier are kept and
  // the screen still renders, only without the shared animation.
  val sharedScope = LocalSharedTransitionScope.current ?: return this
  // Both scopes must be present. A shared scope with no per-entry visibility scope still leaves
  // this a no-op.
  val animatedScope = LocalAnimatedVisibilityScope.current ?: return this
  // The state is remembered under key, and the two screens pair up only when their keys are equal.
  // animatedScope decides when this element's bounds animate, during that entry's enter or exit.
  return with(sharedScope) { sharedElement(rememberSharedContentState(key), animatedScope) }
}

/**
 * Push animation: the incoming page slides in from the right edge while fading
 * in, and the outgoing page slides left by a fraction of its width (parallax) while fading out.
 */
internal val PushTransform: ContentTransform =
  (slideInHorizontally { fullWidth -> fullWidth } + fadeIn()).togetherWith(
    slideOutHorizontally { fullWidth -> -fullWidth / PARALLAX_DIVISOR } + fadeOut(),
  )

/** Pop animation: mirror image of [PushTransform]; the page behind slides back in from the left by a fraction of its width. */
internal val PopTransform: ContentTransform =
  (slideInHorizontally { fullWidth -> -fullWidth / PARALLAX_DIVISOR } + fadeIn()).togetherWith(
    slideOutHorizontally { fullWidth -> fullWidth } + fadeOut(),
  )
