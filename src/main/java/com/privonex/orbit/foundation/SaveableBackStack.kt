/*
 * Keeps a stack of screen records in a Compose-observable list, with the top at index 0 and the
 * root at the end. When a record that was pushed with a result key is popped, a result can be
 * handed to the record that becomes the new top. Copies of the whole list can be stored under the
 * root screen and swapped back in later. A Saver turns the live list into JSON holding each
 * record's key, screen and result key, and rebuilds the stack from that JSON; pending results and
 * stored copies are not part of it.
 */
package com.privonex.orbit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

import com.privonex.orbit.runtime.PopResult
import com.privonex.orbit.runtime.Screen

import kotlin.random.Random

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private const val RECORD_KEY_RADIX = 16

/**
 * Reads a random 64-bit value as unsigned so the hex text never carries a minus sign; for example,
 * -1 becomes "ffffffffffffffff".
 */
private fun newRecordKey(): String = Random.nextLong().toULong().toString(RECORD_KEY_RADIX)

/**
 * A [BackStack] backed by a [SnapshotStateList], so backstack changes are observable by Compose.
 */
@Stable
class SaveableBackStack private constructor(
    initialRecords: List<Record>,
) : BackStack<SaveableBackStack.Record> {
    constructor(root: Screen) : this(listOf(Record(root)))

    private val entries = initialRecords.toMutableStateList()
    // Stack copies keyed by their root screen; saving again with the same root replaces the
    // earlier copy. They are held only in memory, and the Saver never writes them.
    private val savedStates = mutableMapOf<Screen, List<Record>>()

    override val size: Int get() = entries.size

    override val topRecord: Record? get() = entries.firstOrNull()

    override val rootRecord: Record? get() = entries.lastOrNull()

    override fun iterator(): Iterator<Record> = entries.iterator()

    override fun push(screen: Screen, resultKey: String?): Boolean =
        push(Record(screen, resultKey = resultKey))

    override fun push(record: Record): Boolean {
        // Index 0 is the top, so a push prepends and always reports success.
        entries.add(0, record)
        return true
    }

    override fun pop(result: PopResult?): Record? {
        if (entries.isEmpty()) return null

        val removed = entries.removeAt(0)
        val key = removed.resultKey

        // A result is delivered only when the caller passes one and the popped record carries a
        // result key. It goes to the record that is now on top; if the stack became empty, nothing
        // receives it.
        if (result != null && key != null) {
            entries.firstOrNull()?.deliverResult(key, result)
        }

        return removed
    }

    override fun saveState() {
        rootRecord?.screen?.let { key ->
            savedStates[key] = entries.toList()
        }
    }

    override fun restoreState(screen: Screen): Boolean {
        // Removing the copy means each one can be restored only once; a second call for the same
        // screen returns false and leaves the entries untouched.
        val saved = savedStates.remove(screen) ?: return false
        entries.clear()
        entries.addAll(saved)
        return true
    }

    override fun containsRecord(record: Record, includeSaved: Boolean): Boolean {
        if (record in entries) return true
        if (includeSaved && savedStates.values.any { record in it }) return true
        return false
    }

    @Stable
    class Record(
        override val screen: Screen,
        override val key: String = newRecordKey(),
        internal val resultKey: String? = null,
    ) : BackStack.Record {
        /**
         * These are snapshot state, so composables that read them recompose when a result arrives
         * or is cleared.
         */
        internal var pendingResult by mutableStateOf<PopResult?>(null)
            private set
        internal var pendingResultKey by mutableStateOf<String?>(null)
            private set

        internal fun deliverResult(resultKey: String, result: PopResult) {
            pendingResultKey = resultKey
            pendingResult = result
        }

        internal fun clearPendingResult() {
            pendingResultKey = null
            pendingResult = null
        }
    }

    companion object {
        fun Saver(json: Json): Saver<SaveableBackStack, String> = Saver(
            save = { backStack ->
                val saved = backStack.entries.map { record ->
                    SavedRecord(record.key, record.screen, record.resultKey)
                }
                json.encodeToString(SavedBackStack(saved))
            },
            restore = { string ->
                val saved = json.decodeFromString<SavedBackStack>(string)
                val records = saved.records.map { record ->
                    Record(record.screen, record.key, record.resultKey)
                }
                records.takeIf { it.isNotEmpty() }?.let(::SaveableBackStack)
            },
        )
    }
}

@Serializable
private class SavedBackStack(
    val records: List<SavedRecord>,
)

/** Remembers a [SaveableBackStack] that survives configuration changes. */
@Composable
fun rememberSaveableBackStack(root: Screen, json: Json): SaveableBackStack {
    val saver = SaveableBackStack.Saver(json)
    return rememberSaveable(saver = saver) { SaveableBackStack(root) }
}

/** Remembers a [SaveableBackStack] using the screen serializer from [LocalOrbit]. */
@Composable
fun rememberSaveableBackStack(
    root: Screen,
    orbit: Orbit = requireNotNull(LocalOrbit.current) {
        "No Orbit instance found. Wrap your content in ProvideOrbit."
    },
): SaveableBackStack = rememberSaveableBackStack(root, orbit.screenJson)
