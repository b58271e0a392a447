package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

/**
 * Topics Api client returning ListenableFuture results
 */
abstract class TopicsClient {
	
	/**
	 * Gets topics asynchronously
	 */
	abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>
	
	/**
	 * Topics client implementation
	 */
	private class TopicsClientImpl(private val mTopicsManager: TopicsManager): TopicsClient() {
		override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
			// Each call builds a new scope on the main dispatcher and runs getTopics there. The
			// future completes with the response or its failure, and cancelling the future cancels
			// the coroutine.
			return CoroutineScope(Dispatchers.Main).async {
				mTopicsManager.getTopics(request)
			}.asListenableFuture()
		}
	}
	
	companion object {
		
		/**
		 * Builds topics client or null if Topics is not supported by the device
		 */
		@JvmStatic
		public fun from(context: Context): TopicsClient? = TopicsManager.obtain(context)?.let {
			TopicsClientImpl(it)
		}
	}
}
