package com.ixberel.ims;

/**
 * Keeps the store's cache of directory moderators: loads the users with a display name, sets the
 * refresh time, then sleeps the refresh interval and loads again.
 */
class DirectoryRefresher extends Thread {
	ModeratorStore store;

	DirectoryRefresher(ModeratorStore store) {
		this.store = store;
		// Daemon, so this endless loop never keeps the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			ModeratorStore.cachedModerators = store.loadDisplayNameUsers();
			ModeratorStore.lastRefreshTime = System.currentTimeMillis();
			try {
				Thread.sleep(ModeratorStore.refreshInterval);
			} catch (InterruptedException e) {
				// An interrupt during the sleep is the only way the loop ends.
				return;
			}
		}
	}
}
