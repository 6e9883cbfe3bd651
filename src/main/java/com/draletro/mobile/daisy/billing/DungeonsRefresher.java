package com.draletro.mobile.daisy.billing;

/**
 * Runnable form of dungeons.refresh() for places that take a Runnable.
 */
final class DungeonsRefresher implements Runnable {
	final Dungeons dungeons;

	DungeonsRefresher(final Dungeons dungeons) {
		this.dungeons = dungeons;
	}

	@Override
	public final void run() {
		dungeons.refresh();
	}
}
