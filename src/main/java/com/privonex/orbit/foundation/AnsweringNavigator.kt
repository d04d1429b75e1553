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

    /**
     * Takes, once, the result that was delivered for [resultKey] to the record now on top; null
     * when there is none, or when it came under another key.
     */
    public fun takeResult(): PopResult? {
        val record = backStack.topRecord ?: return null
        if (record.pendingResultKey != resultKey) return null
        return record.pendingResult.also { record.clearPendingResult() }
    }

    override fun pop(result: PopResult?): Screen? = delegate.pop(result)

    override fun peek(): Screen? = delegate.peek()

    override fun peekBackStack(): ImmutableList<Screen> = delegate.peekBackStack()

    override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> =
        delegate.resetRoot(newRoot, saveState, restoreState)
}
