package app.threading

import app.deferred.CompletableDeferred
import app.deferred.completeWith
import app.topics.TopicsClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LibraryFilesTest {
    @Test
    fun libraryCallsWork() {
        val done = CompletableDeferred(5)
        assertTrue(done.isCompleted)
        assertEquals(5, runBlocking { done.await() })
        val ok = CompletableDeferred<Int>()
        assertTrue(ok.completeWith(Result.success(3)))
        assertEquals(3, runBlocking { ok.await() })
        val failed = CompletableDeferred<Int>()
        assertTrue(failed.completeWith(Result.failure(IllegalStateException("no"))))
        assertTrue(runCatching { runBlocking { failed.await() } }.exceptionOrNull() is IllegalStateException)

        assertNull(TopicsClient.from(RuntimeEnvironment.getApplication()))
    }
}
