/*
 * A map that keeps its entries ordered by ascending value and notifies its observers on each
 * change. Each put sorts every entry into a new LinkedHashMap that replaces the backing map, so
 * iteration and getAt follow value order. As an Observer it also passes on to its own observers
 * any update it receives from observables it is registered with.
 */
package com.lanteren.xs.android.core.utils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ObservableSortedMap<K, V extends Comparable<? super V>> extends Observable 
		implements Observer, Map<K, V> {
	protected Map<K, V> hashMap = new ConcurrentHashMap<K, V>();
	
	/**
	 * setChanged must come first, otherwise Observable.notifyObservers does nothing.
	 */
	private synchronized void setChangedAndNotifyObservers(Object value) {
		super.setChanged();
		super.notifyObservers(value);
	}
	
	// helper method that sorts a map and returns it as a LinkedHashMap
	private static synchronized <K, V extends Comparable<? super V>> Map<K, V> sortMapByValues(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.size());
        entries.addAll(map.entrySet());
         
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
 
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for(Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
	
	public synchronized void clear() {
		hashMap.clear();
		setChangedAndNotifyObservers(hashMap);
	}

	public synchronized boolean containsKey(Object key) {
		return hashMap.containsKey(key);
	}

	public synchronized boolean containsValue(Object value) {
		return hashMap.containsValue(value);
	}

	public synchronized Set<java.util.Map.Entry<K, V>> entrySet() {
		// entrySet, keySet and values return views of the backing map at call time; a later put
		// replaces that map, so views taken earlier no longer reflect it.
		return hashMap.entrySet();
	}

	public synchronized V get(Object key) {
		return hashMap.get(key);
	}
	
	public synchronized V getAt(int index) {
		int count = 0;
		for(Map.Entry<K, V> entry : hashMap.entrySet()) {
			if(count == index) return entry.getValue();
			count++;			
		}
		return null;
	}

	public synchronized boolean isEmpty() {
		return hashMap.isEmpty();
	}

	public synchronized Set<K> keySet() {
		return hashMap.keySet();
	}

	public synchronized V put(K key, V value) {
		// A null value is ignored: the map is unchanged and no observer is notified.
		if(value == null) {
			return null;
		}
		
		hashMap.put(key, value);
		// The sort is stable, so equal values keep their previous order; e.g. putting a=3 then b=1
		// gives the order b, a, and getAt(0) returns 1.
		hashMap = sortMapByValues(hashMap);
		V putValue = hashMap.get(key);
			
		// Observers receive the stored value here, while remove passes the removed value (null if
		// absent) and clear and putAll pass a map.
		setChangedAndNotifyObservers(putValue);
		
		return putValue;
	}

	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		// Entries added here are not re-sorted until the next put.
		hashMap.putAll(map);
		setChangedAndNotifyObservers(map);
	}

	public synchronized V remove(Object key) {
		V value = hashMap.remove(key);
		setChangedAndNotifyObservers(value);
		
		return value;
	}

	public synchronized int size() {
		return hashMap.size();
	}

	public synchronized Collection<V> values() {
		return hashMap.values();
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		setChangedAndNotifyObservers(data);
	}
}
