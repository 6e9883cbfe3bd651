/*
 * Signals that the decrypting XML stream's buffer passed 1024 characters.
 */
package com.draletro.mobile.daisy.security.encryption;

final class BufferOverflowException
	extends Exception
{
	BufferOverflowException() {
	}
}
