/*
 * Resolves a Screen to a Presenter or Ui by asking ordered lists of factories and returning the
 * first non-null result. It also carries the fallback content for unresolved screens, the default
 * NavDecoration and a Json configured for screens. An Orbit is made only through Builder.build,
 * which copies the builder's factory lists into immutable lists. newBuilder copies an existing
 * Orbit back into a Builder, so changes produce a new Orbit and leave the old one as it was.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import com.privonex.orbit.runtime.Navigator
import com.privonex.orbit.runtime.OrbitContext
import com.privonex.orbit.runtime.OrbitUiState
import com.privonex.orbit.runtime.Presenter
import com.privonex.orbit.runtime.Screen
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.PolymorphicModuleBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

@Stable
class Orbit private constructor(
    builder: Builder,
) {
    /**
     * These are copies of the builder's lists, so adding factories to the same Builder after build
     * does not change this instance.
     */
    private val presenterFactories: ImmutableList<Presenter.Factory> =
        builder.presenterFactories.toImmutableList()
    private val uiFactories: ImmutableList<Ui.Factory> =
        builder.uiFactories.toImmutableList()

    val onUnavailableContent = builder.onUnavailableContent
    val defaultNavDecoration = builder.defaultNavDecoration
    /**
     * The shared [Json] instance for screens, built from the builder's screen serializers and
     * ignoring unknown keys.
     */
    val screenJson: Json = Json {
        serializersModule = builder.screenSerializers
        ignoreUnknownKeys = true
    }

    fun presenter(
        screen: Screen,
        navigator: Navigator,
        context: OrbitContext = OrbitContext.root(),
    ): Presenter<*>? {
        // Factories are tried in registration order and the first non-null result wins. If
        // factories A then B both accept a screen, A's presenter is returned and B is never asked.
        // An empty list or no match returns null.
        presenterFactories.forEach { factory ->
            factory.create(screen, navigator, context)?.let { return it }
        }
        return null
    }

    fun ui(
        screen: Screen,
        context: OrbitContext = OrbitContext.root(),
    ): Ui<*>? {
        // Uses the same first-match rule as presenter, but without a navigator.
        uiFactories.forEach { factory ->
            factory.create(screen, context)?.let { return it }
        }
        return null
    }

    /**
     * Starts from the current factories and settings, so calls made on the new Builder add to them
     * rather than replace them.
     */
    fun newBuilder(): Builder = Builder(this)

    class Builder {
        val presenterFactories: MutableList<Presenter.Factory> = mutableListOf()
        val uiFactories: MutableList<Ui.Factory> = mutableListOf()

        // The setters return the Builder for chaining. Their private setters mean values change
        // only through those setter methods or the copying constructor.
        var onUnavailableContent: @Composable (Screen, Modifier) -> Unit = UnavailableContent
            private set
        var defaultNavDecoration: NavDecoration = AnimatedNavDecoration
            private set
        var screenSerializers: SerializersModule = EmptySerializersModule()
            private set

        constructor()

        // The serializers module is read back from screenJson, which was built from the module
        // this Orbit was given.
        constructor(orbit: Orbit) {
            presenterFactories += orbit.presenterFactories
            uiFactories += orbit.uiFactories
            onUnavailableContent = orbit.onUnavailableContent
            defaultNavDecoration = orbit.defaultNavDecoration
            screenSerializers = orbit.screenJson.serializersModule
        }

        fun addPresenterFactory(factory: Presenter.Factory): Builder {
            presenterFactories += factory
            return this
        }

        fun addPresenterFactories(factories: Iterable<Presenter.Factory>): Builder {
            presenterFactories += factories
            return this
        }

        fun addUiFactory(factory: Ui.Factory): Builder {
            uiFactories += factory
            return this
        }

        fun addUiFactories(factories: Iterable<Ui.Factory>): Builder {
            uiFactories += factories
            return this
        }

        // The reified type check matches S and any subtype of S. The same presenter instance is
        // returned for every matching screen, and the navigator and context are ignored.
        inline fun <reified S : Screen, UiState: OrbitUiState> addPresenter(
            presenter: Presenter<UiState>,
        ): Builder = addPresenterFactory(object : Presenter.Factory {
            override fun create(screen: Screen, navigator: Navigator, context: OrbitContext): Presenter<*>? {
                return if (screen is S) presenter else null
            }
        })

        // Same pattern as addPresenter, returning one shared Ui for every screen of type S.
        inline fun <reified S : Screen, UiState: OrbitUiState> addUi(
            ui: Ui<UiState>,
        ): Builder = addUiFactory(object : Ui.Factory {
            override fun create(screen: Screen, context: OrbitContext): Ui<*>? {
                return if (screen is S) ui else null
            }
        })

        /** Set the composable used as [onUnavailableContent]. */
        fun setOnUnavailableContent(content: @Composable (Screen, Modifier) -> Unit): Builder {
            onUnavailableContent = content
            return this
        }

        /** Set the default [NavDecoration]. */
        fun setDefaultNavDecoration(decoration: NavDecoration): Builder {
            defaultNavDecoration = decoration
            return this
        }

        /** Replace the [SerializersModule] used by [screenJson]. */
        fun setScreenSerializers(module: SerializersModule): Builder {
            screenSerializers = module
            return this
        }

        /** Builds the [SerializersModule] through a `polymorphic(Screen::class) { ... }` block. */
        fun setScreenSerializers(builderAction: PolymorphicModuleBuilder<in Screen>.() -> Unit): Builder {
            // Replaces any module set earlier rather than merging with it, so all screen
            // subclasses must be registered in one block.
            return setScreenSerializers(
                SerializersModule {
                    polymorphic(Screen::class) {
                        builderAction()
                    }
                },
            )
        }

        // Each call creates a new Orbit with its own list copies and Json.
        fun build(): Orbit = Orbit(this)
    }
}
