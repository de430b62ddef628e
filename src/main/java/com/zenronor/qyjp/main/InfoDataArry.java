/*
 * Keeps values in insertion order but drops any value whose key was already added, so the first
 * value for a key stays; the set only records keys seen.
 */
package com.zenronor.qyjp.main;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InfoDataArry<K, V> {
	private HashSet<K> mHashSet = new HashSet<K>();
	private List<V> mListItems = new ArrayList<V>();
	
	public void add(K k, V v) {
		if(!mHashSet.contains(k)) {
			mHashSet.add(k);
			mListItems.add(v);
		}
	}
	
	public int size() {
		return mListItems.size();
	}
	
	public V get(int position) {
		return mListItems.get(position);
	}
	
	public void clear() {
		mHashSet.clear();
		mListItems.clear();
	}

}
