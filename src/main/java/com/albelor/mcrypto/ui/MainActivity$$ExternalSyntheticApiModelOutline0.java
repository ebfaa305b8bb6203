/*
 * Declares an empty final class with no members in the ui package.
 */
package com.albelor.mcrypto.ui;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
