/*
 * Helpers for kotlinx CompletableDeferred: one builds a deferred already holding a value, one
 * forwards to the library factory with an optional parent job, and one completes a deferred from a
 * Kotlin Result.
 */
package app.deferred

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/**
 * Creates an already-completed deferred with the given value
 */
fun <T> CompletableDeferred(value: T): CompletableDeferred<T> {
	// A fresh deferred is not completed yet, so this complete always succeeds.
	return CompletableDeferred<T>().apply {
		complete(value)
	}
}

/**
 * Factory
 */	
@Suppress("FunctionName")
public fun <T> CompletableDeferred(parent: Job? = null): CompletableDeferred<T> = kotlinx.coroutines.CompletableDeferred(parent)

/**
 * Completes deferred with given result
 */
fun <T> CompletableDeferred<T>.completeWith(result: Result<T>): Boolean {
	// A failure completes exceptionally and a success completes with its value; the flag from
	// whichever call runs is returned.
	return result.exceptionOrNull()?.let { cause ->
		completeExceptionally(cause)
	} ?: run {
		complete(result.getOrThrow())
	}
}
