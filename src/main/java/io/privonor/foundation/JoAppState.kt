/*
 * Whether the app is shown, as AppStateNotifier reports it.
 */
package io.privonor.foundation

sealed interface JoAppState {
    data object Foreground : JoAppState
    data object Background : JoAppState
}
