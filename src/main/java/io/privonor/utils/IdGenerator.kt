/*
 * Random IDs as UUID strings.
 */
package io.privonor.utils

import java.util.UUID

object IdGenerator {
    /**
     * A version 4 UUID, 36 characters with hyphens.
     */
    fun generateRandomId(): String = UUID.randomUUID().toString()
}
