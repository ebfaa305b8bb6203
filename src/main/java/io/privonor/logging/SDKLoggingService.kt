/*
 * Each item goes to its day's file, then to an escalation check that is built over this service.
 */
package io.privonor.logging

import io.privonor.foundation.LogEscalationCheck
import io.privonor.foundation.LogFileRotator
import io.privonor.foundation.LogFileUploader
import io.privonor.logging.dto.DiskStorageItem

/** Stores log items and escalates those at or above the configured level. */
class SDKLoggingService(
    val logEscalationWatcher: LogEscalationWatcher,
    val logFileRotator: LogFileRotator,
    val uploader: LogFileUploader
) {
    private val escalationCheck = LogEscalationCheck(this)

    fun log(item: DiskStorageItem) {
        // With no key the item is not stored, yet it is still checked.
        logFileRotator.append(item)
        escalationCheck(item)
    }
}

class LogEscalationWatcher(val config: SDKLoggingRemoteConfigProvider)
