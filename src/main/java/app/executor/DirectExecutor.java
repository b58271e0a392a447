package app.executor;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task immediately on the calling thread.
 */

final class DirectExecutor implements Executor {

	public static final DirectExecutor INSTANCE = new DirectExecutor();

	private DirectExecutor() {
	}

	@Override
	public void execute(Runnable command) {
		// Runs the task synchronously, so any exception reaches the caller.
		command.run();
	}
}
