/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.lantenor.game.uc;

public final class UcInitState {
}
