package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

/** Uploads today's logs at once, whatever their level. */
class EscalationAction(private val service: SDKLoggingService) : () -> Unit {
    override fun invoke() = service.uploader.sendPendingLogs(forceToUpload = true)
}
