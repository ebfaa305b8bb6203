package io.privonor.foundation

/** Taken by MetricsReporter, which builds its records itself and calls nothing on it. */
class MetricBuilder
