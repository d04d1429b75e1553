/*
 * Tests how Orbit finds presenters and uis, and how OrbitContent renders them. The builder test
 * shows three rules. Registrations are searched in order and the first match wins. build() takes a
 * snapshot that later builder calls do not change. newBuilder extends a built orbit without
 * overriding its earlier entries. The compose tests check four things: state reaches the ui, a
 * StaticScreen renders with StaticUiState and no presenter, nested OrbitContent gets a child
 * context, and a screen with no ui gets the fallback.
 */
package com.privonex.orbit.foundation

import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.OrbitContext
import com.privonex.orbit.runtime.Screen
import com.privonex.orbit.runtime.StaticScreen
import com.privonex.orbit.runtime.StaticUiState
import com.privonex.orbit.runtime.presenterOf
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * A StaticScreen, so its ui receives StaticUiState without any presenter of its own.
 */
object Badge : StaticScreen

object Unknown : Screen

@OptIn(ExperimentalTestApi::class)
class OrbitTest {
    private val first = presenterOf { PageState("first") }
    private val broad = presenterOf { PageState("broad") }
    private val later = presenterOf { PageState("later") }

    @Test
    fun builderResolvesFirstRegisteredMatch() {
        val pageUi = ui<PageState> { _, _ -> }
        val builder = Orbit.Builder()
            .addPresenter<Page, PageState>(first)
            .addPresenterFactory { _, _, _ -> broad }
            .addUi<Page, PageState>(pageUi)
        val orbit = builder.build()
        builder.addUi<Badge, StaticUiState>(ui { _, _ -> })

        // first was registered before the broad factory, so it wins for Page; Badge matches only
        // the factory, which returns broad for any screen.
        assertSame(first, orbit.presenter(Page("a"), Navigator.NoOp))
        assertSame(broad, orbit.presenter(Badge, Navigator.NoOp))
        assertSame(pageUi, orbit.ui(Page("a")))
        // Added to the builder after build(): the built orbit does not see it.
        assertNull(orbit.ui(Badge))

        // later is added after first, so lookups for Page still stop at first.
        val extended = orbit.newBuilder().addPresenter<Page, PageState>(later).build()
        assertSame(first, extended.presenter(Page("a"), Navigator.NoOp))
    }

    @Test
    fun orbitContentRendersStateStaticScreensAndNestedContexts() = runComposeUiTest {
        var pageContext: OrbitContext? = null
        var badgeContext: OrbitContext? = null
        var presentedWith: Navigator? = null
        val navigator = BackStackNavigator(SaveableBackStack(Page("a"))) {}
        val orbit = Orbit.Builder()
            .addPresenterFactory { screen, nav, context ->
                if (screen !is Page) return@addPresenterFactory null
                // Records the context and navigator the factory was called with, for the asserts
                // below.
                pageContext = context
                presentedWith = nav
                presenterOf { PageState("page ${screen.name}") }
            }
            .addUiFactory { screen, context ->
                when (screen) {
                    is Page -> ui<PageState> { state, modifier ->
                        BasicText(state.text, modifier)
                        // Nested content gets no navigator argument, and its context becomes a
                        // child of the page's context.
                        OrbitContent(Badge)
                    }
                    Badge -> {
                        badgeContext = context
                        ui<StaticUiState> { state, _ -> BasicText("badge $state") }
                    }
                    else -> null
                }
            }
            .build()
        setContent { ProvideOrbit(orbit) { OrbitContent(Page("a"), navigator = navigator) } }

        onNodeWithText("page a").assertExists()
        onNodeWithText("badge $StaticUiState").assertExists()
        assertSame(navigator, presentedWith)
        // The chain runs three deep: root, then the page context, then the badge context.
        assertSame(pageContext, badgeContext!!.parent)
        assertNull(pageContext!!.parent!!.parent)
    }

    @Test
    fun unavailableScreenRendersFallback() = runComposeUiTest {
        val plain = Orbit.Builder().addPresenter<Unknown, PageState>(first).build()
        // custom copies plain and changes only the fallback; passing orbit = custom overrides the
        // provided orbit for that one call.
        val custom = plain.newBuilder().setOnUnavailableContent { screen, _ -> BasicText("missing $screen") }.build()
        setContent {
            ProvideOrbit(plain) {
                OrbitContent(Unknown)
                OrbitContent(Page("x"), orbit = custom)
            }
        }

        // Unknown has a presenter but no ui, and still gets the default fallback naming the
        // screen.
        onNodeWithText("No UI for Unknown").assertExists()
        onNodeWithText("missing ${Page("x")}").assertExists()
    }
}
