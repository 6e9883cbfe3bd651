/*
 * Checked exception that carries no message or fields of its own.
 */
package com.jallalin.upgrade;

final class UpdateCancelledException extends Exception {
}
