/*
 * Mutable holder for a single value, null until it is set, with a static factory for each
 * constructor.
 */
package com.valraria.util;

public class Reference<T>
{
	private T _instance;

	public Reference()
	{
	}

	public Reference(T t)
	{
		set(t);
	}

	public T get()
	{
		return _instance;
	}

	public void set(T t)
	{
		_instance = t;
	}

	public static <T> Reference<T> create()
	{
		return new Reference<T>();
	}

	public static <T> Reference<T> create(T t)
	{
		return new Reference<T>(t);
	}

}
