package io.privonor.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Where the SDK's background work (network calls) runs: off the caller's thread. */
class JoExecutorScope(
    private val executor: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "privonor-sdk").apply { isDaemon = true }
    }
) {
    fun launch(block: () -> Unit) = executor.execute(block)
}
