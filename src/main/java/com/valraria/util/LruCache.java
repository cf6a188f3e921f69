/*
 * Keeps at most maxSize elements and evicts the one added longest ago. The set answers membership,
 * and the deque holds insertion order with the oldest element first.
 */
package com.valraria.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import net.model3.collections.SetX;

public class LruCache<T>
{
	final int _maxSize;
	final Set<T> _set = SetX.create();
	final Deque<T> _deque = new ArrayDeque<T>();
	
	public LruCache(int maxSize)
	{
		_maxSize = maxSize;
	}
	
	public synchronized boolean contains(T el)
	{
		return _set.contains(el);
	}
	
	public synchronized void add(T el)
	{
		// Removing an element before adding it back moves it to the newest end of the deque, so it
		// is not held there twice.
		if (contains(el))
			remove(el);
		
		if (_set.size() == _maxSize)
		{
			T oldestEl = _deque.removeFirst();
			_set.remove(oldestEl);
		}
		
		_set.add(el);
		_deque.add(el);
	}
	
	public synchronized void remove(T el)
	{
		_set.remove(el);
		_deque.remove(el);
	}

	public static <T> LruCache<T> create(int maxSize)
	{
		return new LruCache<T>(maxSize);
	}
}
