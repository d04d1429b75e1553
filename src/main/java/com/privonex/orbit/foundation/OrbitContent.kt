package com.privonex.orbit.foundation

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.OrbitContext
import com.privonex.orbit.runtime.OrbitUiState
import com.privonex.orbit.runtime.Presenter
import com.privonex.orbit.runtime.Screen
import com.privonex.orbit.runtime.StaticScreen
import com.privonex.orbit.runtime.StaticUiState
import com.privonex.orbit.runtime.presenterOf
import com.privonex.orbit.runtime.retained.LocalRetainedStateRegistry
import com.privonex.orbit.runtime.retained.continuityRetainedStateRegistry

/** Provides the current [Orbit]; `null` outside of [ProvideOrbit]. */
public val LocalOrbit: ProvidableCompositionLocal<Orbit?> = staticCompositionLocalOf { null }

/**
 * Provides [Orbit], the root continuity context and the retained state registry to a hierarchy.
 */
@Composable
public fun ProvideOrbit(orbit: Orbit, content: @Composable () -> Unit) {
    val retainedRegistry = continuityRetainedStateRegistry()
    // Remembered so the root context stays the same across recompositions of the provider.
    val context = remember { OrbitContext.root() }
    CompositionLocalProvider(
        LocalOrbit provides orbit,
        LocalOrbitContext provides context,
        LocalRetainedStateRegistry provides retainedRegistry,
        content = content,
    )
}

/**
 * Declarative "render this non-activity screen here" entry point.
 *
 * Add [Navigator] when the rendered presenter may navigate. Omit it when the rendered
 * tree cannot drive navigation.
 *
 * `orbit` defaults to the Composition Local, so consumers wrap root content once:
 *
 * ```kotlin
 * ProvideOrbit(orbit) {
 *     OrbitContent(homeScreen, navigator = navigator) // orbit from local
 * }
 * // or, explicitly:
 * OrbitContent(screen, orbit = orbit)
 * ```
 *
 * @param screen        the screen to render.
 * @param modifier      applied to the rendered root.
 * @param navigator     navigation sink for the rendered screen; defaults to [Navigator.NoOp].
 * @param orbit         the owning [Orbit]; defaults to the one from the enclosing [ProvideOrbit].
 * @param unavailableContent rendered when the orbit has no presenter/ui for [screen]; defaults
 *                      to [Orbit.onUnavailableContent].
 */
@Composable
public fun OrbitContent(
    screen: Screen,
    modifier: Modifier = Modifier,
    navigator: Navigator = Navigator.NoOp,
    orbit: Orbit = requireNotNull(LocalOrbit.current) { "No Orbit instance found. Wrap your content in ProvideOrbit." },
    unavailableContent: @Composable (Screen, Modifier) -> Unit = orbit.onUnavailableContent,
) {
    val parentContext = LocalOrbitContext.current
    // Each embedded screen gets a child of the enclosing context, or a fresh root when nothing
    // encloses it; a new parent context yields a new child.
    val context = remember(parentContext) { parentContext?.child() ?: OrbitContext.root() }
    // Keyed on context and navigator too, so either changing discards the old presenter and
    // resolves a new one.
    val presenter = remember(screen, navigator, orbit, context) {
        // Static screens skip the orbit lookup and share one presenter that only emits
        // StaticUiState, so for them only a missing ui can lead to the unavailable content.
        if (screen is StaticScreen) StaticScreenPresenter else orbit.presenter(screen, navigator, context)
    }
    val ui = remember(screen, orbit, context) { orbit.ui(screen, context) }
    // If either half is missing, nothing is presented and only the fallback renders.
    if (presenter == null || ui == null) {
        unavailableContent(screen, modifier)
    } else {
        // Re-providing this screen's context makes any nested OrbitContent a child of this one
        // rather than of the parent.
        CompositionLocalProvider(LocalOrbitContext provides context) {
            Render(presenter, ui, modifier)
        }
    }
}

/**
 * Provides the current rendered screen continuity context.
 *
 * This is `null` until [ProvideOrbit] or an embedded [OrbitContent] provides a context.
 */
public val LocalOrbitContext: ProvidableCompositionLocal<OrbitContext?> = staticCompositionLocalOf { null }

/**
 * One instance shared by every StaticScreen.
 */
private val StaticScreenPresenter: Presenter<StaticUiState> = presenterOf { StaticUiState }

/** Default content for screens the runtime discovered but no presenter/ui serves. */
public val UnavailableContent: @Composable (Screen, Modifier) -> Unit = { screen, modifier ->
    BasicText(text = "No UI for ${screen::class.simpleName}", modifier = modifier)
}

/** Runs the presenter and renders its state with the ui, with the root modifier. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun Render(presenter: Presenter<*>, ui: Ui<*>, modifier: Modifier) {
    // Presenter and ui were both resolved from the same screen, so their state types match.
    RenderTyped(presenter as Presenter<OrbitUiState>, ui as Ui<OrbitUiState>, modifier)
}

@Composable
private fun <UiState : OrbitUiState> RenderTyped(
    presenter: Presenter<UiState>,
    ui: Ui<UiState>,
    modifier: Modifier,
) {
    // The presenter runs inside this composition, so its state follows recomposition and the ui
    // receives each new value.
    ui.Content(presenter.present(), modifier)
}
