/*
 * Serializable record of one named item: its name, the file names of two copies of its data, and a
 * counter. It holds only getters and setters with no checks.
 */
package com.cytavex.tools.security;

import java.io.Serializable;

public class CacheEntry implements Serializable
{
	private String name = null;
	private String firstFile = null;
	private String secondFile = null;
	private int counter = 0;

	public String getFirstFile()
	{
		return firstFile;
	}
	public void setCounter(int counter)
	{
		this.counter = counter;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getSecondFile()
	{
		return secondFile;
	}
	public void setFirstFile(String firstFile)
	{
		this.firstFile = firstFile;
	}
	public int getCounter()
	{
		return counter;
	}
	public void setSecondFile(String secondFile)
	{
		this.secondFile = secondFile;
	}
}
