package com.orange.authentication.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base class for authentication managers. It keeps the application context and parameters, the
 * network active at creation, and a pair of previous and current states that setState reports to
 * the OLAuthenticationManager singleton. Identities are kept in a private file as a sequence of
 * serialized objects. Every read-modify-write of that file is done while holding the Manager.class
 * lock. An asynchronous authentication runs on one thread at a time: startAsyncAuthentication
 * waits for the previous thread to finish, and shutdown interrupts the current one and unregisters
 * the optional connectivity receiver.
 */
abstract class Manager
implements OLAuthenticationInterface
{
	private final Context m_applicationContext;
	private final OLAuthenticationParameters m_parameters;
	private final NetworkInfo m_initialNetworkInfo;
	/**
	 * Null when CLOSE_IDLE_CONNECTIONS is false. shutdown checks this field before unregistering
	 * and closing connections.
	 */
	private final BroadcastReceiver m_connectivityReceiver;
	// previous state
	private OLAuthenticationState m_state1;
	// current state
	private OLAuthenticationState m_state2;
	private final File m_identitiesFile;
	/**
	 * Null means no authentication is running. The field is read and written only while holding
	 * this object's monitor.
	 */
	private Thread m_asyncAuthenticationThread;
	
	Manager(Context context, OLAuthenticationParameters parameters)
	{
	    super();

	    m_state1 = OLAuthenticationState.UNINITIALIZED;
        m_state2 = OLAuthenticationState.UNINITIALIZED;
		m_applicationContext = context.getApplicationContext();
		m_parameters = parameters;
		m_identitiesFile = getIdentitiesFile(context);

		// Network connection active when the manager is created
		m_initialNetworkInfo = ((ConnectivityManager)m_applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		// Close the idle connections and listen for connectivity changes
		if(m_parameters.get("CLOSE_IDLE_CONNECTIONS", true)){
		    
			// Both the receiver and closeIdleConnections reach the shared HTTP client through
			// OLAuthenticationManager.getInstance(), so that singleton must be usable while this
			// constructor runs.
			m_connectivityReceiver = new ConnectivityReceiver(this);

			closeIdleConnections();
			m_applicationContext.registerReceiver(m_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		else
		    m_connectivityReceiver = null; 
	}
	
	/**
	 * Builds the client that the singleton shares. The timeouts are 30000 ms each for connecting
	 * and for reading from the socket.
	 */
	static AbstractHttpClient createAbstractHttpClient(Context context)
	{
        AbstractHttpClient client = new DefaultHttpClient();
        ClientConnectionManagerFactory factory = new ConnectionManagerFactory(context);
        // This is the ClientPNames.CONNECTION_MANAGER_FACTORY key. DefaultHttpClient reads it when
        // it first creates its connection manager, so the value must be set before
        // getConnectionManager is called. It makes connections go through SecureConnectionManager.
        client.getParams().setParameter("http.connection-manager.factory-object", factory);
        client.setRedirectHandler(new RedirectHandler(client));
        HttpConnectionParams.setSoTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(client.getParams(), Constants.DEFAULT_TIMEOUT);
		return client;
	}
	
	static File getIdentitiesFile(Context context)
	{
		return new File(context.getDir(Constants.AUTHENTION_MANAGER_DIR, Context.MODE_PRIVATE), Constants.IDENTITIES_FILE);
	}

	/**
	 * Returns the distinct objects in the file that are instances of class1, in file order, with
	 * duplicates detected by equals. A missing or unreadable file yields an empty list. Objects
	 * whose class fails to load are skipped.
	 */
	static List loadIdentities(File identitiesFile, Class class1)
	{
		List list = new ArrayList();
		FileInputStream fileinputstream = null;
		ObjectInputStream objinputstream;

		synchronized(Manager.class)
		{
			objinputstream = null;
			try {

			    fileinputstream = new FileInputStream(identitiesFile);
				objinputstream = new ObjectInputStream(fileinputstream);

				// Reads until the end of the file, skipping unreadable objects
				while (true) {
					try {
					    Object object = objinputstream.readObject();
						if (class1.isInstance(object) && !list.contains(object)) {
							list.add((OLAuthenticationIdentity)object);
						}
					}
					catch (InvalidClassException invalidclassexception) {}
					catch (ClassCastException e)  {}
				}
			}
			catch (Throwable e) {}
			finally {
				// Closing the object stream also closes the file stream. The file stream is closed
				// on its own only when the object stream could not be built.
				if (objinputstream != null)
					try {
						objinputstream.close();
					}
					catch (IOException ioexception2) { }
				else if (fileinputstream != null)
					try {
						fileinputstream.close();
					}
					catch (IOException ioexception3) { }
			}
		}
		return list;
	}

	/**
	 * Overwrites the whole file with a fresh object stream. A null or empty list writes only the
	 * stream header, which loads back as an empty list. Callers hold the Manager.class lock.
	 */
	static void saveIdentities(File identitiesFile, List list)
	{
	    FileOutputStream fileoutputstream = null;
		ObjectOutputStream objoutputstream = null;
		try {
		    fileoutputstream      = new FileOutputStream(identitiesFile);
		    objoutputstream = new ObjectOutputStream(fileoutputstream);

			if(list != null)
			{
				OLAuthenticationIdentity identity;
				// The write happens in the loop's update step, so each identity is written right
				// after it is fetched.
				for(Iterator iterator = list.iterator(); iterator.hasNext(); objoutputstream.writeObject(identity)){
					identity = (OLAuthenticationIdentity)iterator.next(); 
				}
			}
		} catch (IOException e) {
			Log.e(Constants.TAG, "Identity NOT saved on file, pb while writing identity:" + e.getMessage());
		} finally {
			if (objoutputstream != null)
				try {
					objoutputstream.close();
				}
				catch (IOException ie) {
				    Log.e(Constants.TAG, "Unable to close identities file:" + ie.getMessage());
				}
		}
	}

	abstract void asyncAuthentication();

	// Close the idle connections
	void closeIdleConnections(){
	    // An idle time of 0 closes every connection that is currently idle, whatever its age.
	    getAbstractHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);

	    Log.i(Constants.TAG, "Idle connections closed");
	}

	// The HTTP client is shared through the OLAuthenticationManager singleton
	AbstractHttpClient getAbstractHttpClient()
	{
		return OLAuthenticationManager.getInstance().getAbstractHttpClient(); 
	}

	Context getContext()
	{
		return m_applicationContext;
	}

	NetworkInfo getInitialNetworkInfo()
	{
		return m_initialNetworkInfo;
	}

	OLAuthenticationParameters getParameters()
	{
		return m_parameters;
	}

	public OLAuthenticationState getState()
	{
		return m_state2;
	}

	/**
	 * Decides the outcome from the state that preceded the current one. If that previous state was
	 * WAIT_FOR_OTP, the manager returns to WAIT_FOR_OTP instead of FAILURE, and the exception is
	 * passed along in either case.
	 */
	void handleError(OLStateChangedException stateChangedException)
	{
		OLAuthenticationState state;
		synchronized (this)
		{
			state = m_state1;
		}
		if (state == OLAuthenticationState.WAIT_FOR_OTP)
		{
			setState(OLAuthenticationState.WAIT_FOR_OTP, stateChangedException);
		} else
		{
			setState(OLAuthenticationState.FAILURE, stateChangedException);
		}
	}

	/**
	 * Whether the asynchronous authentication thread has been stopped.
	 **/ 
	synchronized boolean isAsyncAuthenticationStopped2()
	{
		return m_asyncAuthenticationThread == null;
	}
	
	/**
	 * Moves the identity to the head of the stored list and marks it as last used. For example,
	 * with [A(last), B], saving C gives [C(last), A, B], and saving B gives [B(last), A]. An
	 * identity that is not initialized is only removed.
	 */
	public void saveIdentity(OLAuthenticationIdentity identity)
	{
		synchronized(Manager.class)
		{
			List list = loadIdentities(m_identitiesFile, OLAuthenticationIdentity.class);
			Iterator iterator = list.iterator();
			while(iterator.hasNext())
				if (((OLAuthenticationIdentity)iterator.next()).equals(identity))
					iterator.remove();
			
			if (identity.isInitialized())
			{
				// Only the previous head has its flag cleared. This relies on the head being the
				// single entry marked as last used.
				if (list.size() > 0)
					((OLAuthenticationIdentity)list.get(0)).setIsLastUsed(false);
				identity.setIsLastUsed(true);
				list.add(0, identity);
			}
			saveIdentities(m_identitiesFile, list);
		}
	}

	/**
	 * The base implementation accepts no OTP code and always reports false.
	 */
	public boolean setOtp(String code)
	{
        return false;
    }

	/**
	 * Moves the current state into the previous slot while holding the lock, so handleError reads
	 * a consistent pair. Logging and the singleton notification happen after the lock is released.
	 */
	void setState(OLAuthenticationState newState, OLStateChangedException stateChangedException)
	{
		OLAuthenticationState oldState;
		synchronized (this)
		{
			oldState = m_state2;
			m_state1 = oldState;
			m_state2 = newState;
		}
		Log.i(Constants.TAG, (new StringBuilder()).append("stateChanged: ").append(oldState).append(">").append(newState).append(" ").append(stateChangedException).toString());
		OLAuthenticationManager.getInstance().stateChanged(oldState, newState, stateChangedException);
	}

	public synchronized void shutdown()
	{
		stopAsyncAuthentication();

		// Close the idle connections
		if(m_connectivityReceiver != null){
			getContext().unregisterReceiver(m_connectivityReceiver);

			closeIdleConnections();
		}
	}

	/**
	 * Waits for any earlier authentication thread before starting a new one. After
	 * stopAsyncAuthentication the field is null, so no wait happens. If this thread is interrupted
	 * while waiting, nothing is started and no state change is reported.
	 */
	void startAsyncAuthentication()
	{
		try
		{
			Thread previousThread;
			synchronized (this)
			{
				previousThread = m_asyncAuthenticationThread;
			}
			// The join runs without holding this monitor, so the previous run can still set its
			// final state before it ends.
			if (previousThread != null)
				previousThread.join();

			synchronized (this)
			{
				m_asyncAuthenticationThread = new Thread(new AsyncAuthenticationRunnable(this), "Asynchronous authentication process");
				// The state becomes AUTHENTICATING before the thread starts, so the runnable's own
				// state changes always come after it.
				setState(OLAuthenticationState.AUTHENTICATING, null);
				m_asyncAuthenticationThread.start();
			}
		} catch (InterruptedException e)
		{
		}
	}

	/**
	 * Interrupts without waiting, so the old thread may still be running when this returns.
	 */
	synchronized void stopAsyncAuthentication()
	{
		if (m_asyncAuthenticationThread != null)
		{
			m_asyncAuthenticationThread.interrupt();
			m_asyncAuthenticationThread = null;
		}
	}

	/**
	 * Replaces each stored identity equal to the argument, keeping its position in the list, and
	 * returns true if any was replaced. The file is rewritten even when nothing matched.
	 */
	public boolean updateIdentity(OLAuthenticationIdentity identity)
	{
		synchronized(Manager.class)
		{
			boolean flag = false;
			List list = loadIdentities(m_identitiesFile, OLAuthenticationIdentity.class);
			ListIterator listiterator = list.listIterator();
			while(listiterator.hasNext())
				if (((OLAuthenticationIdentity)listiterator.next()).equals(identity))
				{
					listiterator.remove();
					// add inserts before the cursor, so the replacement takes the removed entry's
					// slot and is not visited again by the loop.
					listiterator.add(identity);
					flag = true;
				}
	
			saveIdentities(m_identitiesFile, list);
			return flag;
		}
		
	}
}
