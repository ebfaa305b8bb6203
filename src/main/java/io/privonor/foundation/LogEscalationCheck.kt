/*
 * Maps the remote minimalEscalationLogsLevel name to a numeric threshold and runs an
 * EscalationAction for items at or above it, only while enableForceSendLogsEscalation is on.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService
import io.privonor.logging.dto.DiskStorageItem

/**
 * Prüft einen gespeicherten Log-Eintrag.
 * Wenn ein Fehler stark genug ist, wird eine Eskalation angestoßen.
 */
class LogEscalationCheck(
    private val service: SDKLoggingService
) : (DiskStorageItem) -> Unit {
    override fun invoke(item: DiskStorageItem) {
        val watcher = service.logEscalationWatcher
        val action = EscalationAction(service)

        if (watcher.config.enableForceSendLogsEscalation) {
            val logLevel = item.level

            // remote configeinstellung minimalEscalationLogsLevel
            // Default: error (4)
            val threshold = when (
                watcher.config.minimalEscalationLogsLevel
            ) {
                "trace", "debug" -> 0

                "info" -> 2

                "warn", "warning" -> 3

                "critical", "fault" -> 5

                else ->
                    4
            }

            // Example: "warn" gives 3, so items of level 3, 4 and 5 escalate; "error" and unknown
            // names fall to 4.
            if (logLevel >= threshold) {
                action.invoke()
            }
        }
    }

}
