/*
 * Bundles a key, a Screen and a nullable result key for kotlinx.serialization encoding.
 */
package com.privonex.orbit.foundation

import com.privonex.orbit.runtime.Screen
import kotlinx.serialization.Serializable

@Serializable
internal class SavedRecord(val key: String, val screen: Screen, val resultKey: String?)
