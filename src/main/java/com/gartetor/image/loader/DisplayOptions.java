/*
 * Immutable pair of cache flags that SSImageLoader reads on each load; the Builder collects them
 * and build() copies them into a new instance.
 */
package com.gartetor.image.loader;

/** How SSImageLoader keeps a loaded image: in memory and/or in its disk cache. */
public class DisplayOptions {
	final boolean cacheInMemory;
	final boolean cacheOnDisk;

	/**
	 * A flag whose Builder setter was never called stays false, so neither cache is used by
	 * default.
	 */
	private DisplayOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
	}

	public static class Builder {
		private boolean cacheInMemory;
		private boolean cacheOnDisk;

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public DisplayOptions build() {
			return new DisplayOptions(this);
		}
	}
}
