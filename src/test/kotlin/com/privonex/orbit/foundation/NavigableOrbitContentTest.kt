/*
 * Runs NavigableOrbitContent under the Compose test rule, with one presenter and ui for every
 * Page. Each page's text shows two counters: a retained visit count, raised each time the
 * presenter composes, and a rememberSaveable click count kept in the ui. Reading both after a push
 * and a pop shows which state stays with a record left on the stack and which is dropped with a
 * popped one. The other tests cover the fallback for a screen nothing handles, and
 * orbitSharedElement with no animation scope.
 */
package com.privonex.orbit.foundation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.presenterOf
import com.privonex.orbit.runtime.retained.LocalRetainedStateRegistry
import com.privonex.orbit.runtime.retained.RetainedStateRegistry
import org.junit.Assert.assertSame
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class NavigableOrbitContentTest {
    /** Pages show their name, a saveable click count and a retained one, shared by key "k". */
    private val orbit = Orbit.Builder()
        .addPresenterFactory { screen, _, _ ->
            if (screen !is Page) return@addPresenterFactory null
            presenterOf {
                // The count lives in an IntArray mutated in place, so updating it does not trigger
                // recomposition. The registry read here is the one for this record, so every
                // record counts on its own.
                val retained = LocalRetainedStateRegistry.current.getOrPut("visits") { intArrayOf(0) }
                PageState("${screen.name} retained ${++retained[0]}")
            }
        }
        .addUi<Page, PageState>(
            ui { state, modifier ->
                var clicks by rememberSaveable { mutableStateOf(0) }
                // Every page uses key "k", so the outgoing and incoming texts pair as one shared
                // element during a push.
                BasicText("${state.text} clicks $clicks", modifier.orbitSharedElement("k").clickable { clicks++ })
            },
        )
        .build()

    @Test
    fun topRecordShowsAndPoppedStateIsDropped() = runComposeUiTest {
        val backStack = SaveableBackStack(Page("a"))
        val navigator = BackStackNavigator(backStack) {}
        lateinit var root: RetainedStateRegistry
        setContent {
            ProvideOrbit(orbit) {
                root = LocalRetainedStateRegistry.current
                NavigableOrbitContent(navigator, backStack)
            }
        }
        // The click raises only the saveable count, because the presenter does not read it and
        // does not compose again.
        onNodeWithText("a retained 1 clicks 0").performClick()
        onNodeWithText("a retained 1 clicks 1").assertExists()

        navigator.goTo(Page("b"))
        val bKey = backStack.topRecord!!.key
        onNodeWithText("b retained 1 clicks 0").assertExists()
        // Once b is on top and the transition has run, no text of a remains.
        onNodeWithText("a retained", substring = true).assertDoesNotExist()

        navigator.pop()
        // The record under the top kept its saveable and retained state.
        onNodeWithText("a retained 2 clicks 1").assertExists()
        // getOrPut returns the fresh object, so nothing was left in the root registry under b's
        // record key; pushing b again starts at retained 1.
        val absent = RetainedStateRegistry()
        assertSame(absent, root.getOrPut(bKey) { absent })
        navigator.goTo(Page("b"))
        onNodeWithText("b retained 1 clicks 0").assertExists()
    }

    @Test
    fun unavailableRouteFallsBack() = runComposeUiTest {
        // Unknown has no presenter or ui in this orbit; with unavailableRoute set to null, the
        // expected text is "Route not available:" followed by the screen.
        val backStack = SaveableBackStack(Unknown)
        setContent {
            ProvideOrbit(orbit) {
                NavigableOrbitContent(Navigator.NoOp, backStack, unavailableRoute = null)
            }
        }
        onNodeWithText("Route not available: $Unknown").assertExists()
    }

    @Test
    fun sharedElementsRenderThroughAPush() = runComposeUiTest {
        val backStack = SaveableBackStack(Page("a"))
        val navigator = BackStackNavigator(backStack) {}
        // A single instance, so the final checks can compare by identity.
        val plain = Modifier.clickable {}
        var outside: Modifier? = null
        var layoutOnly: Modifier? = null
        setContent {
            // Composed outside SharedElementTransitionLayout, so there is no shared scope; inside
            // it, at 576, there is no per-entry visibility scope. Both calls return plain itself.
            outside = plain.orbitSharedElement("k")
            ProvideOrbit(orbit) {
                SharedElementTransitionLayout {
                    layoutOnly = plain.orbitSharedElement("k")
                    NavigableOrbitContent(navigator, backStack)
                }
            }
        }
        onNodeWithText("a retained 1 clicks 0").assertExists()
        // Freezing the clock holds the push mid-transition, so 100 ms in both pages are composed;
        // turning auto-advance back on lets it finish and removes a.
        mainClock.autoAdvance = false
        navigator.goTo(Page("b"))
        mainClock.advanceTimeBy(100)
        onNodeWithText("a retained 1 clicks 0").assertExists()
        onNodeWithText("b retained 1 clicks 0").assertExists()
        mainClock.autoAdvance = true
        onNodeWithText("a retained 1 clicks 0").assertDoesNotExist()

        assertSame(plain, outside)
        assertSame(plain, layoutOnly)
    }
}
