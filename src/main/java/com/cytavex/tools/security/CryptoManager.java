package com.cytavex.tools.security;

import android.content.Context;

import com.cytavex.tools.data.utils.DebugLog;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class that enables to store encrypted data
 * 
 */
public class CryptoManager
{
	/**
	 * These keys index the persisted store. KEY_IV holds the file name of the encrypted data key,
	 * KEY_KEYPART a random 128-character string, and KEY_SECRET the map of CacheEntry objects by
	 * name. Changing a value makes existing stores lose those entries.
	 */
	private final static String KEY_SECRET = "fghij";
	private final static String KEY_IV = "abcde";
	private final static String KEY_KEYPART = "klmno";

	private static CryptoManager instance = null;
	private static boolean libraryLoaded = false;

	/**
	 * When true, saveState and storeData return without writing.
	 */
	private boolean disabled = false;
	@SuppressWarnings("unused")
	private boolean dirty = false;
	@SuppressWarnings("unused")
	private String pendingKey = null;

	private HashMap store = null;

	private Context appContext = null;

	private String dataDir = null;

	private String primaryKeyPath = null;
	private String secondaryKeyPath = null;

	// ****************************************************************
	// Constructor
	// ****************************************************************
	/**
	 * Create a CryptoManger
	 * 
	 * @param ctxt
	 *            the context
	 * @param folder
	 *            the folder to store data in
	 * @throws Exception
	 *             on error
	 */
	private CryptoManager(Context ctxt, String folder) throws Exception
	{
		// Any failure in loadState comes out as a plain Exception with a fixed message. init then
		// leaves instance null, so a later init tries again.
		appContext = ctxt.getApplicationContext();
		dataDir = folder;

		try
		{
			loadState();
		} catch (Exception e)
		{
			throw new Exception("Error of initialization");
		}
	}

	// ****************************************************************
	// Methods for activating the manager
	// ****************************************************************
	/**
	 * Retrieve a CryptoManager. This method has to be called after init method.
	 * 
	 * @return a CryptoManager instance
	 */
	public static synchronized CryptoManager getInstance()
	{
		// Null until init has succeeded.
		return instance;
	}

	/**
	 * Hashes the directory name using application's package name
	 * 
	 * @param ctxt
	 *            the context
	 * @param first
	 *            does it need to computer the first or the second hash
	 * @return the hashed string
	 * @throws NoSuchAlgorithmException
	 *             if something happened with the hash alogrithm
	 */
	private static String hashFileName(Context ctxt, boolean first)
			throws NoSuchAlgorithmException
	{
		String packageName = ctxt.getPackageName();
		packageName += "327fbaPo";
		// The second name is the MD5 of the first digest, so both file names depend only on the
		// package name and the fixed suffix.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(packageName.getBytes());
		byte[] digest = md.digest();
		if (!first)
		{
			md = MessageDigest.getInstance("MD5");
			md.update(digest);
			digest = md.digest();
		}
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			// Bytes are not zero-padded: 0x0a becomes "a", so names run from 16 to 32 hex
			// characters. Padding them would rename existing store files.
			hexString.append(Integer.toHexString(0xFF & digest[i]));
		}
		return hexString.toString();
	}

	/**
	 * Prepare the cryptographic access and initialize the crypto manager
	 * 
	 * @param ctxt
	 *            the context
	 * @param folder
	 *            the folder
	 * @throws Exception
	 *             on error
	 */
	public static synchronized void init(Context ctxt, String folder) throws Exception
	{
		// Once an instance exists, later calls return at once and their folder is ignored.
		if (instance == null)
		{
			if (loadNativeLibrary(ctxt))
			{
				instance = new CryptoManager(ctxt, folder);
			} else
			{
				throw new IllegalStateException("DataLib not activated!");
			}
		}
	}

	private static synchronized boolean loadNativeLibrary(Context ctxt)
	{
		if (!libraryLoaded)
		{
			try
			{
				DebugLog.log("will load with System.loadLibrary");
				System.loadLibrary("lgys");
				DebugLog.log("load done");
				// libraryLoaded takes the result of va, so when va returns false the next call
				// loads the library again.
				libraryLoaded = va(ctxt);
			} catch (UnsatisfiedLinkError e)
			{
				e.printStackTrace();
				DebugLog.log("unsatisfied link error : " + e.getMessage());
				// Falls back to liblgys.so in the app files directory when the normal library
				// lookup fails.
				try
				{
					DebugLog.log("will load with System.load : "
							+ ctxt.getFilesDir().getAbsolutePath()
							+ "/liblgys.so");
					System.load(ctxt.getFilesDir().getAbsolutePath()
							+ "/liblgys.so");
					libraryLoaded = va(ctxt);
				} catch (UnsatisfiedLinkError e2)
				{
					e2.printStackTrace();
					DebugLog.log("unsatisfied link error 2 : " + e2.getMessage());
				}
			}
		}
		return libraryLoaded;
	}

	static private native boolean va(Context ctxt);

	// ****************************************************************
	// Private methods
	// ****************************************************************
	// Transforms a file name into its path
	private String resolvePath(String name)
	{
		return dataDir + File.separator + name;
	}

	// Loads the state of the manager
	private void loadState() throws Exception
	{
		File dir = new File(dataDir);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		primaryKeyPath = resolvePath(hashFileName(appContext, true));
		secondaryKeyPath = resolvePath(hashFileName(appContext, false));
		// When the primary file is missing but the secondary exists, the secondary is read. When
		// neither exists, a new empty store is created below.
		boolean failed = !FileUtils.exists2(primaryKeyPath) && FileUtils.exists2(secondaryKeyPath);
		// We first try the first copy
		if (FileUtils.exists2(primaryKeyPath))
		{
			ObjectInputStream oisf = null;
			byte[] storageKey = Generator.getStorageKey(appContext);
			// Decryption runs outside the try, so an exception here ends loadState. A null result
			// fails at the stream below and counts as an unreadable copy.
			byte[] serializedHashMap = CUtils.decryptFile(storageKey,
					null, primaryKeyPath);
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(
						serializedHashMap);
				oisf = new ObjectInputStream(bais);
				store = (HashMap) oisf.readObject();
				oisf.close();
			} catch (Exception e)
			{
				e.getMessage();
				failed = true;
			} finally
			{
				if (oisf != null)
				{
					try
					{
						oisf.close();
					} catch (Exception e)
					{
					}
				}
				// The plaintext is zeroed whether or not deserialization worked.
				if (serializedHashMap != null)
					Arrays.fill(serializedHashMap, (byte) 0);
			}
		}
		// Try the second copy only if the first one could not be read
		if (failed && FileUtils.exists2(secondaryKeyPath))
		{
			ObjectInputStream oisd = null;
			byte[] storageKey = Generator.getStorageKey(appContext);
			byte[] serializedHashMap = CUtils.decryptFile(
					storageKey, null, secondaryKeyPath);
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(
						serializedHashMap);
				oisd = new ObjectInputStream(bais);
				store = (HashMap) oisd.readObject();
				oisd.close();
				failed = false;
			} catch (Exception e)
			{
				e.getMessage();
			} finally
			{
				if (oisd != null)
				{
					try
					{
						oisd.close();
					} catch (Exception e)
					{
					}
				}
				if (serializedHashMap != null)
					Arrays.fill(serializedHashMap, (byte) 0);
			}
		}
		// Reached with failed set only when the primary could not be read and the secondary was
		// missing or also unreadable.
		if (failed)
			throw new Exception("Data has been corrupted, could not recover");

		// If we reach this point with no store, it means that the store
		// has been empty from the start
		if (store == null)
		{
			// A new store gets a random 32-character key file name and a random 128-character
			// string. saveState writes both copies before createKey makes the key file.
			store = new HashMap();
			// initialize the store
			store.put(KEY_IV, Generator.randomString(32));
			store.put(KEY_KEYPART, Generator.randomString(128));
			store.put(KEY_SECRET, new HashMap());
			saveState();
			// Creates the key
			createKey();
		}
	}

	// finds an entry from inside the store
	private CacheEntry findEntry(String name)
	{
		// Returns null when the entry map is missing or has no entry for name.
		HashMap entries = (HashMap) store.get(KEY_SECRET);
		if (entries == null)
			return null;
		CacheEntry entry = (CacheEntry) entries.get(name);
		return entry;
	}

	// Saves the state of the manager
	private synchronized void saveState()
	{
		// Errors are rethrown as an IllegalStateException, so callers can tell that a save failed.
		if (disabled)
		{
			return;
		}
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(store);
			oos.flush();
			// Save the state
			byte[] serialized = baos.toByteArray();
			// Both copies get the same bytes, primary first. If writing stops between them, the
			// secondary keeps the older state, which loadState uses only when the primary is
			// unreadable.
			boolean saved = CUtils.encryptFile(Generator.getStorageKey(appContext), null, serialized, primaryKeyPath);
			saved &= CUtils.encryptFile(Generator.getStorageKey(appContext), null, serialized, secondaryKeyPath);
			Arrays.fill(serialized, (byte) 0);
			if (!saved)
				throw new IllegalStateException("Could not save state");
		} catch (Exception e)
		{
			e.getMessage();
			throw new IllegalStateException("Could not save state");
		} finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				} catch (Exception e)
				{
					e.getMessage();
				}
			}
		}
	}

	// Read the key from the HashMap
	private byte[] readKey()
	{
		// The returned key is the caller's to zero after use. The validation key is zeroed here.
		byte[] validationKey = Generator.getValidationKey(appContext, store);
		if (validationKey == null)
		{
			throw new IllegalStateException("Could not retrieve key");
		}
		byte[] key = CUtils.decryptFile(validationKey, null,
				resolvePath((String) store.get(KEY_IV)));
		Arrays.fill(validationKey, (byte) 0);
		if (key == null)
			throw new IllegalStateException("Could not retrieve key");
		return key;
	}

	// Initializes the key
	private void createKey()
	{
		byte[] validationKey = Generator.getValidationKey(appContext, store);
		if (validationKey == null)
		{
			throw new IllegalStateException("Could not create key");
		}
		// The data key is 32 random bytes, encrypted under the validation key into the file named
		// by KEY_IV.
		boolean saved = CUtils.encryptFile(validationKey, null,
				Generator.randomBytes(32), resolvePath((String) store.get(KEY_IV)));
		if (!saved)
			throw new IllegalStateException("Could not create key");
	}

	// ****************************************************************
	// Cache Management Methods
	// ****************************************************************
	/**
	 * Checks if the CryptoManager contains a specific entry
	 * 
	 * @param name
	 *            the key
	 * @return true if the key is found
	 */
	public synchronized boolean hasEntry(String name)
	{
		CacheEntry entry = findEntry(name);
		if (entry == null)
			return false;
		// True if either copy's file exists; nothing is decrypted.
		return FileUtils.exists2(resolvePath(entry.getFirstFile()))
				|| FileUtils.exists2(resolvePath(entry.getSecondFile()));
	}

	/**
	 * Stores data and a associates it to a key inside the Cache
	 * 
	 * @param data
	 *            the data
	 * @param name
	 *            the key
	 * @return true if successfull
	 */
	public synchronized boolean storeData(byte[] data, String name)
	{
		// If Cache is disabled, do nothing
		if (disabled)
		{
			return false;
		}

		byte[] key = null;
		try
		{
			// Read the key
			key = readKey();

			// Get corresponding entry
			CacheEntry entry = findEntry(name);
			if (entry == null)
			{
				entry = new CacheEntry();
				entry.setName(name);
				HashMap entries = (HashMap) store.get(KEY_SECRET);
				if (entries == null)
					return false;
				// The new entry is registered before any file is written, so it stays in the map
				// even if the writes fail.
				entries.put(name, entry);
			}

			String fileName = Generator.randomString(32);
			// An even counter means both copies are current. A full call writes the first copy (4
			// becomes 5), then the second (5 becomes 6). An odd counter left by an interrupted
			// call skips straight to the second copy.
			if (entry.getCounter() % 2 == 0)
			{
				// Overwrite the first copy
				boolean saved = CUtils.encryptFile(key, null, data,
						resolvePath(fileName));
				if (saved)
				{
					// The old first file is wiped only after the new one has been saved.
					FileUtils.wipeFile(resolvePath(entry.getFirstFile()));
					entry.setFirstFile(fileName);
					entry.setCounter(entry.getCounter() + 1);
					saveState();
				} else
				{
					// On a failed write the entry forgets its first file, and the counter stays
					// even.
					entry.setFirstFile(null);
					saveState();
					return false;
				}
			}

			// Runs after a successful first write, which leaves the counter odd, or when an
			// earlier call left it odd.
			if (entry.getCounter() == 0 || entry.getCounter() % 2 == 1)
			{
				fileName = Generator.randomString(32);
				key = readKey();
				boolean saved = CUtils.encryptFile(key, null, data,
						resolvePath(fileName));
				if (saved)
				{
					FileUtils.wipeFile(resolvePath(entry.getSecondFile()));
					entry.setSecondFile(fileName);
				} else
				{
					// A failed second write leaves only the first copy named, and the counter
					// stays odd so that copy is read.
					entry.setSecondFile(null);
				}
				if (saved && entry.getCounter() != 0)
					entry.setCounter(entry.getCounter() + 1);
				saveState();
			}
		} catch (Exception e)
		{
			e.getMessage();
			return false;
		} finally
		{
			if (key != null)
				Arrays.fill(key, (byte) 0);
		}
		return true;
	}

	/**
	 * Loads associated data using a key
	 * 
	 * @param name
	 *            the key
	 * @return the associated value
	 */
	public synchronized byte[] loadData(String name, boolean silent)
	{
		CacheEntry entry = null;
		byte[] key = null;
		try
		{
			entry = findEntry(name);
			if (entry == null)
				return null;

			// With silent set, only the other copy is read. Otherwise an odd counter reads the first
			// file and an even one the second, and a null or empty result falls through to the
			// other copy.
			if (!silent)
			{

				key = readKey();
				byte[] data = CUtils.decryptFile(key, null,
						resolvePath(entry.getCounter() % 2 == 1 ? entry
								.getFirstFile() : entry.getSecondFile()));
				if (data != null && data.length > 0)
					return data;
			}

			// Decrypts the other copy and returns it if readable
			key = readKey();
			byte[] backup = CUtils.decryptFile(key,
					null,
					resolvePath(entry.getCounter() % 2 == 1 ? entry
							.getSecondFile() : entry.getFirstFile()));
			if (backup != null && backup.length > 0)
				return backup;
			return null;
		} catch (Exception e)
		{
			e.getMessage();
			return null;
		} finally
		{
			if (key != null)
				Arrays.fill(key, (byte) 0);
		}
	}

	// ****************************************************************
	// Cryptography Management Methods
	// ****************************************************************
	/**
	 * Encrypts (using RSA) binary data with a specific Key
	 * 
	 * @param data
	 *            the data
	 * @param key
	 *            the key
	 * @return the encrypted data
	 */
	public byte[] rsaEncrypt(byte[] data, Key key)
	{
		byte[] output;
		try
		{
			// Any failure, including a null key, returns null instead of throwing.
			if (key == null)
			{
				throw new NullPointerException("A key must be provided !");
			}
			output = CUtils.encrypt("RSA", "ECB", "PKCS1Padding",
					key, null, data);
		} catch (Exception e)
		{
			e.getMessage();
			output = null;
		}
		return output;
	}
}
