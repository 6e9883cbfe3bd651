/*
 * Carries one purchase state change to the observer's handler: postPurchaseStateChange builds it,
 * and run() later passes the state, item id and signature on unchanged.
 */
package com.draletro.mobile.daisy.billing;

/**
 * Runnable form of observer.onPurchaseStateChange(...) for posting to the observer's handler.
 */
final class PurchaseStateRunnable implements Runnable {
	final PurchaseObserver observer;
	private final PurchaseState purchaseState;
	private final String itemId;
	private final String signature;

	PurchaseStateRunnable(final PurchaseObserver observer, final PurchaseState purchaseState, final String itemId, final String signature) {
		this.observer = observer;
		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.signature = signature;
	}

	@Override
	public final void run() {
		// Runs on the thread of the handler it was posted to, not on the caller's thread.
		observer.onPurchaseStateChange(purchaseState, itemId, signature);
	}
}
