/*
 * Smoke test of small library helpers under Robolectric: a DelayedDispatcher that runs coroutines
 * on the main looper, PreHandlerExceptionHandler as a context element, CompletableDeferred with
 * completeWith, TopicsClient.from and StoreUtils.goToMarket. The dispatcher posts every block and
 * every delayed resume to one main-looper Handler. Nothing runs until the test idles the shadowed
 * looper, which puts the delay's timing under the test's control.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import app.deferred.CompletableDeferred
import app.deferred.completeWith
import app.screen.StoreUtils
import app.topics.TopicsClient
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LibraryFilesTest {
    private val handler = Handler(Looper.getMainLooper())
    private val dispatcher = object : DelayedDispatcher(null) {
        // immediate returns the dispatcher itself, so even immediate dispatch goes through the
        // handler.
        override val immediate get() = this
        override fun dispatch(context: CoroutineContext, block: Runnable) { handler.post(block) }
        override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
            handler.postDelayed({ continuation.resume(Unit) }, timeMillis)
        }
    }

    @Test
    fun libraryCallsWork() {
        val looper = shadowOf(Looper.getMainLooper())
        val handlerElement = PreHandlerExceptionHandler()
        var resumed = false
        CoroutineScope(dispatcher).launch { delay(1000); resumed = true }
        // 999 ms leaves the coroutine waiting; 2 ms more, 1001 in all, runs the resume posted for
        // 1000 ms.
        looper.idleFor(Duration.ofMillis(999))
        assertFalse(resumed)
        looper.idleFor(Duration.ofMillis(2))
        assertTrue(resumed)
        val context = dispatcher + handlerElement
        assertSame(handlerElement, context[CoroutineExceptionHandler])
        // No assertion follows; the call only has to return without throwing.
        handlerElement.handleException(context, IllegalStateException("handled"))

        val done = CompletableDeferred(5)
        assertTrue(done.isCompleted)
        assertEquals(5, runBlocking { done.await() })
        val ok = CompletableDeferred<Int>()
        // completeWith returns true when it completes a fresh deferred. A failure result makes
        // await throw the same exception type.
        assertTrue(ok.completeWith(Result.success(3)))
        assertEquals(3, runBlocking { ok.await() })
        val failed = CompletableDeferred<Int>()
        assertTrue(failed.completeWith(Result.failure(IllegalStateException("no"))))
        assertTrue(runCatching { runBlocking { failed.await() } }.exceptionOrNull() is IllegalStateException)

        assertNull(TopicsClient.from(RuntimeEnvironment.getApplication()))

        StoreUtils.goToMarket(RuntimeEnvironment.getApplication(), "com.example.app")
        assertEquals("market://details?id=com.example.app",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }
}
