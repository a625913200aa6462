package com.brarevo.commander;

import android.graphics.Bitmap;

import java.util.HashMap;

public class MapCache {

	public HashMap<String, Bitmap> cache;

	private int maxSize = 200;

	public MapCache() {
		super();
		cache = new MapCacheBase(maxSize);
	}

	public void addTile(Bitmap _tile, String _url) {
		// Once 200 tiles are held, the least recently used one makes room.
		cache.put(_url, _tile);

	}

	public Bitmap getTile(String url) {
		return cache.get(url);
	}

}
