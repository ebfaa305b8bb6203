package io.privonor.foundation

import android.content.Context
import io.privonor.logger.LogConfig
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The log files' home: the app's files dir, read and written under this object's lock, and the
 * cipher that seals and opens their lines (none while no key is available).
 */
class LogFileStore(
    val context: Context,
    val logConfig: LogConfig?,
    val decryptorProvider: () -> LogEncryptor?
) {
    /** True while an upload of the files' lines is in flight. */
    val isLocked = AtomicBoolean(false)
}
