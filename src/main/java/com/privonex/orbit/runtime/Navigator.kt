/*
 * Sets out the navigation operations that presenters receive: push a screen, pop with an optional
 * result, read the stack top first, or replace the root while saving the current stack or
 * restoring a saved one. NoOp answers every call as an empty stack would, so content can be
 * rendered without a real stack.
 */
package com.privonex.orbit.runtime

import androidx.compose.runtime.Stable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Stable
public interface Navigator {
    /** Shows [screen] on top; false when nothing was shown. */
    public fun goTo(screen: Screen): Boolean

    /** Leaves the current screen, handing [result] back; returns the screen left, or null. */
    public fun pop(result: PopResult? = null): Screen?

    /** The screen on top, or null. */
    public fun peek(): Screen?

    /** The screens from the top down to the root. */
    public fun peekBackStack(): ImmutableList<Screen>

    /** Replaces the whole stack with [newRoot] and returns the screens it held before. */
    public fun resetRoot(
        newRoot: Screen,
        saveState: Boolean = false,
        restoreState: Boolean = false,
    ): ImmutableList<Screen>

    /** Navigates nowhere: for content that cannot drive navigation. */
    public object NoOp : Navigator {
        // Returning false, null or an empty list tells a caller that nothing moved.
        override fun goTo(screen: Screen): Boolean = false

        override fun pop(result: PopResult?): Screen? = null

        override fun peek(): Screen? = null

        override fun peekBackStack(): ImmutableList<Screen> = persistentListOf()

        override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> =
            persistentListOf()
    }
}
