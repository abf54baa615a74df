/*
 * Three focus states: unfocused, unfocused but allowed to duck, and focused.
 */
package com.mivorio.dev304875.app305142;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
