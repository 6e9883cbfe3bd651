package com.draletro.mobile.daisy.billing;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Keeps the nonces sent with GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS requests, so an
 * answer is only taken when it carries a nonce of a request this app made.
 */
final class NonceStore {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	private NonceStore() {
	}

	/**
	 * Makes a new nonce and remembers it until it is removed.
	 * 
	 * @return the nonce
	 */
	static long generateNonce() {
		final long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Forgets a nonce.
	 * 
	 * @param nonce
	 *            the nonce to forget
	 */
	static void removeNonce(final long nonce) {
		knownNonces.remove(nonce);
	}

	/**
	 * @param nonce
	 *            a nonce read from an answer of the billing service
	 * @return true if the nonce was made here and not yet removed
	 */
	static boolean isNonceKnown(final long nonce) {
		return knownNonces.contains(nonce);
	}
}
