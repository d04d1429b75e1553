/*
 * Tests SaveableBackStack, BackStackNavigator and AnsweringNavigator directly, then once through a
 * Compose save and restore. The assertions fix conventions the rest relies on. Stacks list the top
 * first, so pushing b onto a reads [b, a]. Saved stacks are kept aside under their root screen
 * rather than discarded. Results popped back reach only the AnsweringNavigator whose key made the
 * push.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.privonex.orbit.runtime.PopResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class BackStackTest {
    private val a = Page("a")
    private val b = Page("b")
    private val c = Page("c")

    /**
     * Maps records to their screens, top first, so stacks compare as plain lists.
     */
    private fun screens(stack: SaveableBackStack) = stack.map { it.screen }

    @Test
    fun saveableBackStackPushPopSaveAndRestore() {
        val stack = SaveableBackStack(a)
        val root = stack.rootRecord!!
        stack.push(b)
        val top = stack.topRecord!!
        assertEquals(listOf(b, a), screens(stack))
        assertSame(root, stack.rootRecord)

        // The stack is saved while it is still [b, a]; after the pop, top is no longer on the
        // stack but is still found when saved records are included.
        stack.saveState()
        assertSame(top, stack.pop())
        assertFalse(stack.containsRecord(top))
        assertTrue(stack.containsRecord(top, includeSaved = true))
        // A new Record with the same screen as the root is not found, so containment checks the
        // record, not just its screen.
        assertFalse(stack.containsRecord(SaveableBackStack.Record(a), includeSaved = true))

        stack.push(c)
        // The stack saved as [b, a] is stored under its root a, so restoring b returns false,
        // while restoring a replaces [c, a] with [b, a].
        assertFalse(stack.restoreState(b))
        assertTrue(stack.restoreState(a))
        assertEquals(listOf(b, a), screens(stack))
        // Each saved stack is restored once.
        assertFalse(stack.restoreState(a))

        // Two pops empty the stack, and a third returns null and leaves no top record.
        stack.pop()
        stack.pop()
        assertNull(stack.pop())
        assertNull(stack.topRecord)
    }

    @Test
    fun backStackNavigatorNavigatesAndResetsRoot() {
        val stack = SaveableBackStack(a)
        val rootPops = mutableListOf<PopResult?>()
        // Collects each result that pop hands over when it is called at the root.
        val navigator = BackStackNavigator(stack) { rootPops += it }

        assertTrue(navigator.goTo(b))
        assertEquals(b, navigator.peek())
        assertEquals(listOf(b, a), navigator.peekBackStack())
        assertEquals(b, navigator.pop())
        // At the root, pop keeps a in place, returns null, and passes the result to the root
        // callback.
        assertNull(navigator.pop(Answer("bye")))
        assertEquals(listOf(Answer("bye")), rootPops)
        assertEquals(listOf(a), navigator.peekBackStack())

        navigator.goTo(b)
        // Saving keeps [b, a] under a, so the reset to a with restoreState returns [c] and brings
        // [b, a] back.
        assertEquals(listOf(b, a), navigator.resetRoot(c, saveState = true))
        assertEquals(listOf(c), navigator.peekBackStack())
        assertEquals(listOf(c), navigator.resetRoot(a, restoreState = true))
        assertEquals(listOf(b, a), navigator.peekBackStack())
        // Nothing is saved under c: restoring falls back to clearing and pushing.
        navigator.resetRoot(c, restoreState = true)
        assertEquals(listOf(c), navigator.peekBackStack())
    }

    @Test
    fun answeringNavigatorHandsItsResultToTheCallerOnce() {
        val stack = SaveableBackStack(a)
        val navigator = BackStackNavigator(stack) {}
        // Shares the navigator's stack; only the result key "pick" sets it apart.
        val asking = AnsweringNavigator(stack, "pick")

        asking.goTo(b)
        navigator.pop(Answer("red"))
        assertEquals(Answer("red"), asking.takeResult())
        assertNull(asking.takeResult())

        // This push asks under "other", so the next result goes there and asking gets null.
        AnsweringNavigator(stack, "other").goTo(b)
        navigator.pop(Answer("blue"))
        assertNull(asking.takeResult())
    }

    @Test
    fun rememberedBackStackSurvivesSaveAndRestore() = runComposeUiTest {
        val orbit = Orbit.Builder().setScreenSerializers { subclass(Page::class, Page.serializer()) }.build()
        // Held in state so that swapping registries recomposes the provider; the canSave lambda
        // accepts every value.
        var registry by mutableStateOf(SaveableStateRegistry(null) { true })
        var stack: SaveableBackStack? = null
        var shown by mutableStateOf(true)
        setContent {
            CompositionLocalProvider(LocalSaveableStateRegistry provides registry) {
                if (shown) ProvideOrbit(orbit) { stack = rememberSaveableBackStack(a) }
            }
        }
        val before = stack!!
        // resultKey is among the compared fields, so the key must survive saving too.
        before.push(b, resultKey = "pick")
        val records = before.map { Triple(it.key, it.screen, it.resultKey) }

        // Save, then compose anew from what was saved, as a restored window would.
        val saved = registry.performSave()
        // Removing the content before swapping registries disposes the old stack, so the stack
        // composed afterwards is rebuilt from saved data, as assertNotSame confirms.
        shown = false
        waitForIdle()
        registry = SaveableStateRegistry(saved) { true }
        shown = true
        waitForIdle()

        assertNotSame(before, stack)
        assertEquals(records, stack!!.map { Triple(it.key, it.screen, it.resultKey) })
    }
}
