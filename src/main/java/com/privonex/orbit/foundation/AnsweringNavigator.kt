package com.privonex.orbit.foundation

import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen

import kotlinx.collections.immutable.ImmutableList

public class AnsweringNavigator(
    private val backStack: SaveableBackStack,
    private val resultKey: String,
) : Navigator {
    /**
     * A no-op root callback makes popping at the root do nothing and return null.
     */
    private val delegate: BackStackNavigator = BackStackNavigator(backStack) { }

    /**
     * Bypasses the delegate so the pushed record is tagged with resultKey.
     */
    override fun goTo(screen: Screen): Boolean = backStack.push(screen, resultKey)

    override fun pop(result: PopResult?): Screen? = delegate.pop(result)

    override fun peek(): Screen? = delegate.peek()

    override fun peekBackStack(): ImmutableList<Screen> = delegate.peekBackStack()

    override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> =
        delegate.resetRoot(newRoot, saveState, restoreState)
}
