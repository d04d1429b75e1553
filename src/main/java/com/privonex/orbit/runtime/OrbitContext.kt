/*
 * Contexts form a chain: root() has a null parent, and each child() holds the context it was made
 * from, so nested content can walk back up to the root.
 */
package com.privonex.orbit.runtime

import androidx.compose.runtime.Stable

/** Where a screen is rendered: the root one, or a child of the context that embeds it. */
@Stable
public class OrbitContext private constructor(
    public val parent: OrbitContext?,
) {
    public fun child(): OrbitContext = OrbitContext(this)

    public companion object {
        public fun root(): OrbitContext = OrbitContext(null)
    }
}
