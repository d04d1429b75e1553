/*
 * Declares an iterable stack of screen records, each with a key and a screen, that can be pushed,
 * popped with an optional result, saved and restored.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.Stable

import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen

@Stable
public interface BackStack<R : BackStack.Record> : Iterable<R> {
    public val size: Int
    public val topRecord: R?
    public val rootRecord: R?

    public fun push(screen: Screen, resultKey: String? = null): Boolean

    public fun push(record: R): Boolean

    public fun pop(result: PopResult? = null): R?

    public fun saveState()

    /**
     * The Boolean reports whether anything was restored; BackStackNavigator clears the stack and
     * pushes the screen itself when this returns false.
     */
    public fun restoreState(screen: Screen): Boolean

    public fun containsRecord(record: R, includeSaved: Boolean = false): Boolean

    @Stable
    public interface Record {
        public val key: String
        public val screen: Screen
    }
}
