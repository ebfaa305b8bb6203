package io.privonor.logging

/**
 * The logging settings the backend controls. Levels are named: trace, debug, info, warn(ing),
 * error, critical or fault.
 */
class SDKLoggingRemoteConfigProvider(
    @Volatile var enableSDKLogs: Boolean = true,
    @Volatile var minimalLogsLevel: String = "info",
    @Volatile var enableForceSendLogsEscalation: Boolean = true,
    @Volatile var minimalEscalationLogsLevel: String = "error"
)
