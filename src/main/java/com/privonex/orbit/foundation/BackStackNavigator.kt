/*
 * Adapts a BackStack to Navigator: goTo pushes, pop removes the top record unless only the root
 * remains, and resetRoot replaces the whole stack with a new root. At the root, pop hands the
 * result to onRootPop instead.
 */
package com.privonex.orbit.foundation

import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

public class BackStackNavigator(
    private val backStack: BackStack<out BackStack.Record>,
    private val onRootPop: (PopResult?) -> Unit,
) : Navigator {
    override fun goTo(screen: Screen): Boolean = backStack.push(screen)

    override fun pop(result: PopResult?): Screen? {
        // A lone root record is never popped; an empty stack (size 0) is not at root and falls
        // through to backStack.pop.
        if (backStack.isAtRoot()) {
            onRootPop(result)
            return null
        }

        return backStack.pop(result)?.screen
    }

    override fun peek(): Screen? = backStack.topRecord?.screen

    override fun peekBackStack(): ImmutableList<Screen> {
        return backStack.map { it.screen }.toImmutableList()
    }

    override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> {
        // Captured before any change, so the caller gets the stack as it was.
        val previous = peekBackStack()

        if (saveState) backStack.saveState()

        // The short-circuit skips restoreState unless the caller asked for it.
        val restored = restoreState && backStack.restoreState(newRoot)

        if (!restored) {
            // Clear existing records
            while (backStack.pop() != null) { /* keep popping */ }
            backStack.push(newRoot)
        }

        return previous
    }
}

/** True when the stack holds its root record alone. */
internal fun BackStack<out BackStack.Record>.isAtRoot(): Boolean = size == 1
