/*
 * Bounded HashMap of tile bitmaps keyed by string, which drops the least recently used key when a
 * new key would go over the limit. The LinkedList tracks recency: put and successful get move a
 * key to the front, and put evicts from the back. Overridden public methods are synchronized so
 * the map and the list change together.
 */
package com.brarevo.commander;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;

public class MapCacheBase extends HashMap<String, Bitmap> {

	private static final long serialVersionUID = 1L;

	private final int maxCacheSize;

	// Keys ordered from most to least recently used
	private final LinkedList<String> list;

	public MapCacheBase(int maxCacheSize) {
		super(maxCacheSize);
		this.maxCacheSize = Math.max(0, maxCacheSize);
		this.list = new LinkedList<String>();
	}

	@Override
	public synchronized void clear() {
		super.clear();
		list.clear();
	}

	@Override
	public synchronized Bitmap put(String key, Bitmap value) {

		Bitmap result = null;

		// A limit of zero, which includes any negative limit clamped in the constructor, stores
		// nothing and returns null.
		if (maxCacheSize == 0) {
			return result;
		}

		if (!super.containsKey(key)) {
			if (!list.isEmpty()) {
				if (list.size() + 1 > maxCacheSize) {
					String deadKey = list.removeLast();
					super.remove(deadKey);
				}
			}
		}
		updateKey(key);
		result = super.put(key, value);

		return result;
	}

	@Override
	public synchronized Bitmap get(Object key) {
		Bitmap value = super.get(key);
		if (value != null) {
			updateKey((String) key);
		}
		return value;
	}

	private void updateKey(String key) {
		list.remove(key);
		list.addFirst(key);
	}

	@Override
	public synchronized Bitmap remove(Object key) {
		list.remove(key);
		return super.remove(key);
	}

}
