/*
 * Wraps a JSONObject as a small typed key-value store, built from or written to bytes in the
 * platform default charset. Every accessor is synchronized on the instance. Getters return the
 * supplied default (null for strings) when a key is missing or not convertible, and put methods
 * replace any earlier value.
 */
package com.cytavex.tools.data.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefFile
{
	JSONObject json = null;

	public PrefFile()
	{
		json = new JSONObject();
	}

	public PrefFile(byte[] bytes) throws JSONException
	{
		// Throws JSONException when the bytes do not parse as a JSON object.
		json = new JSONObject(new String(bytes));
	}

	public synchronized int getInt(String key, int defVal)
	{
		try
		{
			// Numeric strings are converted too, so a stored "42" returns 42.
			defVal = json.getInt(key);
		} catch (JSONException e)
		{
		}
		return defVal;
	}

	public synchronized long getLong(String key, long defVal)
	{
		try
		{
			defVal = json.getLong(key);
		} catch (JSONException e)
		{
		}
		return defVal;
	}

	public synchronized void putString(String key, String value)
	{
		json.remove(key);
		try
		{
			json.put(key, value);
		} catch (JSONException e)
		{
		}
	}

	public synchronized boolean has(String key)
	{
		return json.has(key);
	}

	public synchronized boolean getBoolean(String key, boolean defValue)
	{
		try
		{
			defValue = json.getBoolean(key);
		} catch (JSONException e)
		{
		}
		return defValue;
	}

	public synchronized byte[] toBytes()
	{
		return json.toString().getBytes();
	}

	public synchronized void remove(String key)
	{
		json.remove(key);
	}

	public synchronized void putInt(String key, int value)
	{
		json.remove(key);
		try
		{
			json.put(key, value);
		} catch (JSONException e)
		{
		}
	}

	public synchronized void putLong(String key, long value)
	{
		json.remove(key);
		try
		{
			json.put(key, value);
		} catch (JSONException e)
		{
		}
	}

	public synchronized void putBoolean(String key, boolean value)
	{
		json.remove(key);
		try
		{
			json.put(key, value);
		} catch (JSONException e)
		{
		}
	}

	public synchronized String getValueString(String key)
	{
		String v = null;
		try
		{
			// Non-string values come back as text, so a stored int 5 returns "5".
			v = json.getString(key);
		} catch (JSONException e)
		{
		}
		return v;
	}

}
