package io.privonor.foundation

import io.privonor.johttp.JoHttp
import io.privonor.monitoring.SdkInfoProvider

/** Where metrics go: the HTTP client and the SDK labels they carry. */
class MonitoringRepository(val sdkInfoProvider: SdkInfoProvider, val http: JoHttp)
