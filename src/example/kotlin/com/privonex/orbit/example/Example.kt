// The library's start: a short example program that opens a window (README: "Run the example").
package com.privonex.orbit.example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.privonex.orbit.foundation.AnsweringNavigator
import com.privonex.orbit.foundation.BackStackNavigator
import com.privonex.orbit.foundation.NavigableOrbitContent
import com.privonex.orbit.foundation.Orbit
import com.privonex.orbit.foundation.ProvideOrbit
import com.privonex.orbit.foundation.SaveableBackStack
import com.privonex.orbit.foundation.SharedElementTransitionLayout
import com.privonex.orbit.foundation.orbitSharedElement
import com.privonex.orbit.foundation.rememberSaveableBackStack
import com.privonex.orbit.foundation.ui
import com.privonex.orbit.runtime.OrbitUiState
import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen
import com.privonex.orbit.runtime.presenterOf
import kotlinx.serialization.Serializable

/**
 * Screens are data objects or a data class so they compare by value; DetailScreen carries the id
 * of the item it shows.
 */
@Serializable data object ListScreen : Screen
/**
 * The id is also the shared-element key, so the title on DetailScreen(3) pairs with the "Item 3"
 * row in the list.
 */
@Serializable data class DetailScreen(val id: Int) : Screen
@Serializable data object PickerScreen : Screen

/**
 * PickerScreen pops with this value, and DetailScreen reads it back through its
 * AnsweringNavigator.
 */
data class Picked(val colour: String) : PopResult

/**
 * States carry callbacks rather than a navigator, so ui code only calls lambdas; open receives the
 * tapped id.
 */
data class ListState(val ids: List<Int>, val open: (Int) -> Unit) : OrbitUiState
data class DetailState(val id: Int, val colour: String?, val pick: () -> Unit, val back: () -> Unit) : OrbitUiState
data class PickerState(val colours: List<String>, val choose: (String) -> Unit, val back: () -> Unit) : OrbitUiState

/** The window's back stack, for the presenter that asks for an answer. */
private val LocalBackStack = staticCompositionLocalOf<SaveableBackStack> { error("No back stack") }

/**
 * One presenter factory switches on the screen, and each addUi pairs a screen type with the state
 * type its ui draws. The factory returns null for any other screen, meaning it supplies no
 * presenter for it.
 */
private val orbit = Orbit.Builder()
    .addPresenterFactory { screen, navigator, _ ->
        when (screen) {
            // Ids 1 to 5 become rows, and open pushes a detail screen for the tapped id; for
            // example, tapping "Item 3" calls goTo(DetailScreen(3)).
            ListScreen -> presenterOf { ListState((1..5).toList()) { navigator.goTo(DetailScreen(it)) } }
            is DetailScreen -> presenterOf {
                // The back stack comes from the CompositionLocal provided in main, because
                // AnsweringNavigator is built on the stack itself rather than on the factory's
                // navigator.
                val backStack = LocalBackStack.current
                // Keyed on the back stack, so recomposition keeps the same navigator with the
                // result key "colour".
                val answering = remember(backStack) { AnsweringNavigator(backStack, "colour") }
                // Starts as null, shown as "none yet", and is kept across saved state by
                // rememberSaveable.
                var colour by rememberSaveable { mutableStateOf<String?>(null) }
                // takeResult hands over a result only once, so a null or non-Picked value leaves
                // the colour as it was.
                LaunchedEffect(answering) { (answering.takeResult() as? Picked)?.let { colour = it.colour } }
                // pick pushes the picker through answering so its result comes back under
                // "colour", while back pops with the plain navigator and no result.
                DetailState(screen.id, colour, pick = { answering.goTo(PickerScreen) }, back = { navigator.pop() })
            }
            PickerScreen -> presenterOf {
                // Tapping "green" pops with Picked("green") for the detail screen, while back pops
                // with no result and leaves the colour unchanged.
                PickerState(listOf("red", "green", "blue"), { navigator.pop(Picked(it)) }, { navigator.pop() })
            }
            else -> null
        }
    }
    .addUi<ListScreen, ListState>(ui { state, modifier ->
        Column(modifier.padding(16.dp)) {
            BasicText("Items")
            // Each row's modifier is tagged with its id, matching the detail title for the same
            // id, so the text moves between the two positions on push and pop.
            state.ids.forEach { id ->
                BasicText("Item $id", Modifier.orbitSharedElement(id).clickable { state.open(id) }.padding(8.dp))
            }
        }
    })
    .addUi<DetailScreen, DetailState>(ui { state, modifier ->
        Column(modifier.padding(16.dp)) {
            Control("Back", state.back)
            BasicText("Item ${state.id}", Modifier.orbitSharedElement(state.id).padding(8.dp))
            BasicText("Colour: ${state.colour ?: "none yet"}")
            Control("Pick a colour", state.pick)
        }
    })
    .addUi<PickerScreen, PickerState>(ui { state, modifier ->
        Column(modifier.padding(16.dp)) {
            Control("Back", state.back)
            state.colours.forEach { Control(it) { state.choose(it) } }
        }
    })
    .setScreenSerializers {
        subclass(ListScreen::class, ListScreen.serializer())
        subclass(DetailScreen::class, DetailScreen.serializer())
        subclass(PickerScreen::class, PickerScreen.serializer())
    }
    .build()

@Composable
private fun Control(label: String, onClick: () -> Unit) {
    // The modifier order sets the layout: the 4dp padding lies outside the fill, and the 8dp
    // padding sits inside the clickable, so it is part of the tap target.
    BasicText(label, Modifier.padding(4.dp).background(Color(0xFFCFD8DC)).clickable(onClick = onClick).padding(8.dp))
}

/**
 * The wrappers nest in a fixed order: the Orbit is provided outermost, the back stack starts on
 * ListScreen, and LocalBackStack is provided before any presenter reads it.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Orbit example") {
        ProvideOrbit(orbit) {
            val backStack = rememberSaveableBackStack(ListScreen)
            // The lambda runs when pop is called at the root, as BackStackTest shows; here it
            // closes the application.
            val navigator = remember(backStack) { BackStackNavigator(backStack) { exitApplication() } }
            CompositionLocalProvider(LocalBackStack provides backStack) {
                // Without this layout, orbitSharedElement returns its modifier unchanged:
                // navigation still works, but without the shared animation.
                SharedElementTransitionLayout(Modifier.fillMaxSize().background(Color.White)) {
                    NavigableOrbitContent(navigator, backStack)
                }
            }
        }
    }
}
