/*
 * Static helpers for whole-file byte I/O on string paths: writing with parent-directory creation,
 * reading into memory, checking existence without throwing, deleting a directory tree, and
 * deleting a file after zero-filling its contents. The methods share no state, and each opens and
 * closes its own streams.
 */
package com.cytavex.tools.data.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils
{
	public static void writeFile(String filename, byte[] data)
			throws IOException
	{
		FileOutputStream out = null;
		try
		{
			if (!new File(filename).exists())
			{
				new File(filename).getParentFile().mkdirs();
				new File(filename).createNewFile();
			}
			// FileOutputStream truncates an existing file, so the write replaces all prior
			// content.
			out = new FileOutputStream(filename);
			out.write(data);
			// Closing inside the try lets a close failure propagate as IOException; the second
			// close in finally is then a no-op.
			out.close();
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
				}
			}
		}
	}

	public static boolean exists2(String filename)
	{
		boolean exists = false;
		// A null path, or an existence check that throws, yields false instead of an exception.
		if (filename != null)
		{
			try
			{
				exists = new File(filename).exists();
			} catch (Exception e)
			{
			}
		}
		return exists;
	}

	public static byte[] readFile(String filename) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(filename);
			byte[] buffer = new byte[128];
			int read = 0;
			// read returns -1 at end of stream, so a 300-byte file is copied in reads of 128, 128
			// and 44 bytes.
			while ((read = in.read(buffer, 0, 128)) > 0)
			{
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (Exception e)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
				}
			}
		}

	}

	public static boolean wipeFile(String filename)
	{
		boolean result = false;
		if (filename != null)
		{
			File file = new File(filename);
			// The contents are first overwritten with zeros and synced; failures there are ignored.
			if (file.isFile())
			{
				RandomAccessFile raf = null;
				try
				{
					raf = new RandomAccessFile(file, "rw");
					byte[] zeros = new byte[128];
					// For a 300-byte file the last write is min(128, 300 - 256) = 44 bytes, so the
					// length is not extended.
					for (long i = 0, n = raf.length(); i < n; i += zeros.length)
						raf.write(zeros, 0, (int) Math.min(zeros.length, n - i));
					raf.getFD().sync();
				} catch (IOException e)
				{
					e.getMessage();
				} finally
				{
					if (raf != null)
					{
						try
						{
							raf.close();
						} catch (Exception e)
						{
						}
					}
				}
			}
			// The returned result reflects only this delete, not whether zeroing succeeded.
			result = file.delete();
			if (result)
			{
				try
				{
					// Recreates the name as an empty synced file and deletes it again; failures
					// here leave the result unchanged.
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					out.getFD().sync();
					out.close();
					file.delete();
				} catch (IOException e)
				{
					e.getMessage();
				}
			}
		}
		return result;
	}

	/**
	 * Deletes an entire file structure
	 * 
	 * @param filename
	 *            the path of the directory to delete
	 * @return <code>true</code> if the delete was successful, <code>false</code>
	 *         if not
	 */
	public static boolean deleteRecursively(String filename)
	{
		boolean result = false;
		if (filename != null)
		{
			File file = new File(filename);
			// A null path, a missing path or a plain file returns false without deleting anything.
			if (file.exists() && file.isDirectory())
			{
				result = true;
				File[] children = file.listFiles();
				if (children == null)
					return false;
				// Continues past a failed child so as much as possible is removed, but any failure
				// leaves the directory non-empty, so its own delete fails too.
				for (File c : children)
				{
					if (c.isFile())
					{
						if (!c.delete())
							result = false;
					} else
					{
						if (!deleteRecursively(c.getAbsolutePath()))
							result = false;
					}
				}
				if (!file.delete())
				{
					result = false;
				}
			}
		}

		return result;
	}
}
