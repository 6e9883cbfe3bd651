package com.draletro.mobile.daisy.billing;

import java.util.Set;

final class MergeItemsRunnable implements Runnable {
	final Dungeons dungeons;
	private final Set items;

	MergeItemsRunnable(final Dungeons dungeons, final Set items) {
		this.dungeons = dungeons;
		this.items = items;
	}

	@Override
	public final void run() {
		dungeons.items.addAll(items);
		// The adapter gets the whole merged collection, not only the new items.
		dungeons.itemsAdapter.setItems(dungeons.items);
	}
}
