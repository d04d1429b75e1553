/*
 * Shared fixtures: Page is serializable so it can be saved on a back stack, PageState carries the
 * text to show, and Answer is a pop result.
 */
package com.privonex.orbit.foundation

import com.privonex.orbit.runtime.OrbitUiState
import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen
import kotlinx.serialization.Serializable

@Serializable
data class Page(val name: String) : Screen

data class PageState(val text: String) : OrbitUiState

data class Answer(val value: String) : PopResult
