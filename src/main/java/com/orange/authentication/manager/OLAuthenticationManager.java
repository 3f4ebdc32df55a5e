package com.orange.authentication.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.orange.authentication.tools.ListenerHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * The authentication manager allows to manage identities.
 * <br>
 * <br>
 * The authentication manager implements the Singleton design pattern and this instance
 * must be accessed through the method OLAuthenticationManager.getInstance().
 * <br>
 * <br>
 * OLAuthenticationManager is initialized by using an OLAuthenticationParameters instance.
 */
public final class OLAuthenticationManager implements OLAuthenticationInterface  {
	
	/**
	 * Listeners registered here receive state changes through stateChanged. Adding and removing
	 * them is synchronized on the manager.
	 */
	private final ListenerHandler mListenerHandler = new ListenerHandler(OLAuthenticationListener.class);

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static OLAuthenticationManager sSingleton = new OLAuthenticationManager();
	private OLUssoPlatformType mPlatform = OLUssoPlatformType.PROD_OFR_PLATFORM;
	private OLUssoMCO mMCO = OLUssoMCO.OFR;
	/**
	 * One client is built with a null context and kept for the manager's lifetime. getHttpClient
	 * builds a fresh client on each call instead of returning this one.
	 */
	private final AbstractHttpClient mClient;
	private Manager mManager;

	private OLAuthenticationManager() {
        mClient = Manager.createAbstractHttpClient(null);
	}
	
	/**
	 * @return Instance of OLAuthenticationManager.
	 */
	public static OLAuthenticationManager getInstance() {
		return sSingleton;
	}
	
	/**
	 * Add authentication observer.
	 * @param listener Instance of OLAuthenticationListener. It will be used to received messages from manager.
	 * @see OLAuthenticationListener
	 */
	public synchronized void addListener(OLAuthenticationListener listener) {
		mListenerHandler.addReceivingListener(listener);
	}

	/**
	 * Delete all stored identities. Only possible while the manager is not initialized.
	 * @param context of current activity, use this instance to request manager context.
	 * @return True if the identities have been deleted. False otherwise.
	 */
	public synchronized boolean deleteAllIdentities(Context context) {
		boolean changed = false;

		// The store is only touched while no manager exists, so a running manager never has it
		// emptied underneath it. Returns true whenever uninitialized, even if the store was
		// already empty.
		if (mManager == null) {
            File identities = Manager.getIdentitiesFile(context);

            Manager.saveIdentities(identities, null);
            changed = true;
		}

		return changed;
	}
	/**
	 * Delete all identity corresponding to your type.
	 * An identity may be present like an internet, mobile, or merged identity.
	 * @param context of current activity, use this instance to request manager context.
	 * @param type of the Identity.
	 * @return True if at least one identity has been deleted. False otherwise.
	 * @see OLAuthenticationManager#deleteIdentity
	 */
	public synchronized boolean deleteAllIdentities(Context context, OLUssoIdentityType type) {
		boolean changed = false;
		
		// Same guard: while a manager is running this returns false without touching the store.
		if (mManager == null) {
            File identitiesFile = Manager.getIdentitiesFile(context);
            List<OLAuthenticationIdentity> userIdentities = Manager.loadIdentities(identitiesFile, OLAuthenticationIdentity.class);

            for (Iterator<OLAuthenticationIdentity> iterator = userIdentities.iterator();iterator.hasNext();) {
                OLAuthenticationIdentity identity = iterator.next();

                // Only cookie identities carry a type, so identities of any other class in the
                // store are always kept.
                if (identity instanceof OLUssoCookieIdentity && (type == ((OLUssoCookieIdentity) identity).getUserIdentityType())) {
                    iterator.remove();
                    changed = true;
                }
            }
            // Written back even when nothing was removed.
            Manager.saveIdentities(identitiesFile, userIdentities);
		}
		
		return changed;
	}
	
	/**
	 * Delete the current identity.
	 * The current identity is the identity used by the SDK. Please notice that
	 * the manager must be initialized to delete the current identity. The call to this API
	 * shutdown the manager before delete the current identity.
	 * @param context Context of current activity, use this instance to request manager context.
	 * @return True if the current identity has been deleted. False otherwise.
	 */
	public boolean deleteCurrentIdentity(Context context) {
		boolean success = false;
		
		if (mManager != null) {
			// The current identity must be read before shutdown, because shutdown clears mManager
			// and the identity would no longer be reachable.
			OLAuthenticationIdentity identity = mManager.getCurrentIdentity();
			
			// Shutdown must come before the delete, since deleteIdentity refuses while mManager is
			// set.
			shutdown();
			
			if (identity != null) {
				// With no current identity the manager is still shut down, and false is returned.
				success = deleteIdentity(context, identity);
			}
		}
		
		return success;
	}
	
	/**
	 * Delete the identity. Only possible while the manager is not initialized.
	 * @param context Context of current activity, use this instance to request manager context.
	 * @param identity Identity to delete.
	 * @return True if the identity has been deleted. False otherwise.
	 * @see OLAuthenticationManager#deleteAllIdentities(Context)
	 */
	public boolean deleteIdentity(Context context, OLAuthenticationIdentity identity) {
		return (mManager == null) ? forceDeleteIdentity(context, identity) : false;
	}

	/**
	 * Delete the last used identity.
	 * @param context of current activity, use this instance to request manager context.
	 * @return True if the last used identity has been deleted. False otherwise.
	 * @see OLUssoCookieIdentity#isLastUsed
	 */
	public boolean deleteLastUsedidentity(Context context) {
		boolean deleted = false;
		
		if (mManager == null) {
			List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
			
			// Only index 0 is checked for the last-used flag. A flagged identity elsewhere in the
			// list is not removed.
			if ((identities.size() > 0) && identities.get(0).isLastUsed()) {
				deleted = forceDeleteIdentity(context, identities.get(0));
			}
		}
		
		return deleted;
	}

	/**
	 * Delete the identity from the stored identities, whatever the manager state.
	 * @param context Context of current activity, use this instance to request manager context.
	 * @param identity Identity to delete.
	 * @return True if the identity has been deleted. False otherwise.
	 */
	protected boolean forceDeleteIdentity(Context context, OLAuthenticationIdentity identity) {
        File identitiesFile = Manager.getIdentitiesFile(context);
        List<OLAuthenticationIdentity> userIdentities = Manager.loadIdentities(identitiesFile, OLAuthenticationIdentity.class);

        // List.remove goes through OLUssoCookieIdentity.equals, which matches on user id plus type
        // bits. The first stored entry matching that way is removed, and only one entry even if
        // several match.
        boolean deleted = userIdentities.remove(identity);

        // Saved unconditionally, even when nothing matched.
        Manager.saveIdentities(identitiesFile, userIdentities);

		return deleted;
	}

	AbstractHttpClient getAbstractHttpClient() {
		return mClient;
	}

	/**
	 * Load all identities matching the provided identity class.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param identityClass of user data you want to retrieve.
	 * @return List of user data.
	 */
	public List getAllIdentities(Context context, Class identityClass) {
        File identities = Manager.getIdentitiesFile(context);

        return Manager.loadIdentities(identities, identityClass);
	}

	/**
	 * Get all identity corresponding to the tag passed as parameter.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param tag attached to an identity.
	 * @return List of identity corresponding to the tag attached to it.
	 * @see com.orange.authentication.manager.OLAuthenticationManager#getAllIdentitiesByType(Context, OLUssoIdentityType)
	 */
	public List<OLUssoCookieIdentity> getAllIdentitiesByTag(Context context, String tag) {
		List<OLUssoCookieIdentity> allIdentities = getAllIdentities(context, OLUssoCookieIdentity.class);
		List<OLUssoCookieIdentity> filteredIdentity = new ArrayList<OLUssoCookieIdentity>(allIdentities.size());

		for (OLUssoCookieIdentity identity : allIdentities) {
			// TextUtils.equals accepts null, so a null tag selects the identities that have no
			// tag.
			if (TextUtils.equals(tag, identity.getTag())) {
				filteredIdentity.add(identity);
			}
		}

		return filteredIdentity;
	}

	/**
	 * Get all identities corresponding to the given identity type.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param type User type to find.
	 * @return List of all user.
	 */
	public List<OLUssoCookieIdentity> getAllIdentitiesByType(Context context, OLUssoIdentityType type) {
		List<OLUssoCookieIdentity> allIdentities = getAllIdentities(context, OLUssoCookieIdentity.class);
		List<OLUssoCookieIdentity> filteredIdentity = new ArrayList<OLUssoCookieIdentity>(allIdentities.size());

		for (OLUssoCookieIdentity identity : allIdentities) {
			// The type is derived from the stored int, so UNKNOWN_USER_TYPE selects identities
			// whose stored value maps to no known type.
			if (type == identity.getUserIdentityType()) {
				filteredIdentity.add(identity);
			}
		}

		return filteredIdentity;
	}

	/**
	 * Get all valid user corresponding to identities type.
	 * @param context Context of the current activity, use this instance to request Manager context.
	 * @param identityClass Identity instance to filter the returned user by requested type.
	 * @return List of user corresponding to a requested identity type.
	 * @example
	 * <code>
	 * List<OLUssoCookieIdentity> users = authenticationInstance.getAllValidIdentities(applicationContext, OLUssoCookieIdentity.class);
	 * </code>
	 */
	public List getAllValidIdentities(Context context, Class identityClass) {
		List allIdentities = getAllIdentities(context, identityClass);
		List<OLAuthenticationIdentity> allValidIdentities = new ArrayList<OLAuthenticationIdentity>();

		for(Object identity : allIdentities) {
			// The cast requires identityClass to be an OLAuthenticationIdentity subtype. Any other
			// class throws ClassCastException here once the list has entries.
			if (((OLAuthenticationIdentity)identity).isValid()) {
				allValidIdentities.add((OLAuthenticationIdentity)identity);
			}
		}

		return allValidIdentities;
	}

	/**
	 * Get currently selected user.
	 * @return The current identity when the manager is READY. Null otherwise.
	 */
	@Override
	public synchronized OLAuthenticationIdentity getCurrentIdentity() {
		OLAuthenticationIdentity identity = null;
		
		// Returns null in every state other than READY, even when a manager exists.
		if ((mManager != null) && (getState() == OLAuthenticationState.READY)) {
			identity = mManager.getCurrentIdentity();
		}
		
		return identity;
	}

	/**
	 * Get an implementation of a Http client.
	 * @return HttpClient to interface using HTTP requests.
	 */
	public HttpClient getHttpClient() {
		// Each call builds a new client, and none of them is the shared mClient.
		return Manager.createAbstractHttpClient(null);
	}
	
	/**
	 * Get an implementation of a Http client created for the given context.
	 * @param context Onto which this client will be used.
	 * @return HttpClient to interface using HTTP requests.
	 */
	public HttpClient getHttpClient(Context context) {
		return Manager.createAbstractHttpClient(context);
	}

	/**
	 * Get the first user with the given login.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param login of the wanted user.
	 * @return The corresponding user or null.
	 */
	public OLUssoCookieIdentity getIdentityByEmail(Context context, String login) {
		return getIdentityByEmail(context, login, null);
	}
	
	/**
	 * Get the first user with the given login and type.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param login of the wanted user.
	 * @param type used to filter different type of user.
	 * @return The corresponding user or null.
	 */
	public OLUssoCookieIdentity getIdentityByEmail(Context context, String login, OLUssoIdentityType type) {
		List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
		OLUssoCookieIdentity userIdentityFound = null;

		for (OLUssoCookieIdentity identity : identities) {
			// A null or empty login never matches. The login is compared with both the email and
			// the user-given login, and the first match in stored order wins.
			if (!TextUtils.isEmpty(login) && (TextUtils.equals(login, identity.getEmail()) || TextUtils.equals(login, identity.getUserGivenLogin()))) {
				// A null type accepts any identity type.
				if ((type == null) || (identity.getUserIdentityType() == type)) {
					userIdentityFound = identity;
					break;
				}
			}
		}

		return userIdentityFound;
	}

	/**
	 * Get the first user associated to a phone Number.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param msisdn of the user.
	 * @return The corresponding user or null.
	 */
	public OLUssoCookieIdentity getIdentityByMsisdn(Context context, long msisdn) {
		return getIdentityByMsisdn(context, msisdn, null);
	}

	public OLUssoCookieIdentity getIdentityByMsisdn(Context context, long msisdn, OLUssoIdentityType type) {
		List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
		OLUssoCookieIdentity userIdentityFound = null;

		for (OLUssoCookieIdentity identity : identities) {
			// The number is compared as its decimal text. For example, 33612345678 only matches
			// "33612345678", so a stored value with a leading zero or plus sign never matches.
			if (TextUtils.equals(Long.toString(msisdn), identity.getMsisdn())) {
				if ((type == null) || (identity.getUserIdentityType() == type)) {
					userIdentityFound = identity;
					break;
				}
			}
		}

		return userIdentityFound;
	}

	protected OLUssoCookieIdentity getIdentityByUidpm(Context context, String uidpm) {
		List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
		OLUssoCookieIdentity userIdentityFound = null;

		for (OLUssoCookieIdentity identity : identities) {
			// A null or empty uidpm never matches, so the result is null.
			if (!TextUtils.isEmpty(uidpm) && TextUtils.equals(uidpm, identity.getUidpm())) {
				userIdentityFound = identity;
				break;
			}
		}

		return userIdentityFound;
	}

	/**
	 * Get the first identity with the given id.
	 * @param context of the current activity, use this interface to request OLAuthenticationManager context.
	 * @param userId Identifier of an user.
	 * @return The first identity identifier found.
	 */
	public OLUssoCookieIdentity getIdentityByUserId(Context context, String userId) {
		List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
		OLUssoCookieIdentity userIdentityFound = null;

		for (OLUssoCookieIdentity identity : identities) {
			// A null or empty userId never matches, so the result is null.
			if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, identity.getUserId())) {
				userIdentityFound = identity;
				break;
			}
		}

		return userIdentityFound;
	}

	/**
	 * Get the most recently used identity.
	 * @param context of current activity, use this instance to request application context.
	 * @return The most recent identity used. Null if none.
	 */
	public OLAuthenticationIdentity getLastUsedIdentity(Context context) {
		List<OLUssoCookieIdentity> identities = getAllIdentities(context, OLUssoCookieIdentity.class);
		OLAuthenticationIdentity identity = null;

		// Only the first stored identity is considered. The result is null when that identity is
		// not flagged last-used.
		if ((identities.size() > 0) && identities.get(0).isLastUsed()) {
			identity = identities.get(0);
		}

		return identity;
	}
	
	/**
	 * Get the MCO (Mobile Country Organization) set by the application.
	 * @return MCO set by the application, or OLUssoMCO.OFR by default
	 */
	public OLUssoMCO getMCO() {
		return mMCO;
	}
	
	/**
	 * Get the platform set by the application.
	 * @return OLUssoPlatformType set by the application, or OFR production by default.
	 */
	public OLUssoPlatformType getPlatform() {
		return mPlatform;
	}
	
	/**
	 * Get the current state of the authentication manager.
	 * @return The current state. If no OLAuthenticationManager was initialized, UNINITIALIZED state is returned.
	 * @see OLAuthenticationState
	 */
	@Override
	public synchronized OLAuthenticationState getState() {
		return (mManager != null) ? mManager.getState() : OLAuthenticationState.UNINITIALIZED;
	}

	/**
	 * Create and configure the OLAuthenticationManager.
	 * The previously created OLAuthenticationManager if any is shutdown.
	 * @param context Context of current activity, use this instance to request manager context.
	 * @param parameters These parameters are used to create and to configure OLAuthentication.
	 * @see OLAuthenticationParameters
	 */
	public synchronized void initialize(Context context, OLAuthenticationParameters parameters) {
		// The old manager is shut down before the new one replaces it, and both steps hold the
		// lock. Synchronized callers therefore never see the two managers side by side.
		if (mManager != null) {
			mManager.shutdown();
		}
		
		mManager = parameters.createManager(context);
	}

	/**
	 * Remove authentication observer.
	 * @param listener Instance of OLAuthenticationListener. It will not be used anymore.
	 */
	public synchronized void removeListener(OLAuthenticationListener listener) {
		mListenerHandler.removeReceivingListener(listener);
	}

	/**
	 * Set the MCO (Mobile Country Organization) to use. It can only be set while the
	 * manager is not initialized. The default value is OLUssoMCO.OFR (OFR MCO).
	 * @param MCO to use
	 * @return True if OLUssoMCO is set otherwise false.
	 */
	@Override
	public boolean setMCO(OLUssoMCO MCO) {
		boolean status = false;
		
		// MCO and platform can only change while no manager exists, so they are never changed
		// under a running manager.
		if (mManager == null) {
			mMCO = MCO;
			status = true;
			Log.i("orange.authentication.manager", "Use " + mMCO + " MCO");
		}
		
		return status;
	}

	@Override
	public synchronized boolean setOtp(String otp) {
		// Returns false when no manager is running.
		return (mManager != null) ? mManager.setOtp(otp) : false;
	}

	/**
	 * Set the platform to connect to. It can only be set while the manager is not initialized.
	 * By default, the OFR production platform is used.
	 * @param platform of the platform to use.
	 * @return True if the platform is set, False otherwise.
	 * @see OLUssoPlatformType
	 */
	@Override
	public boolean setPlatform(OLUssoPlatformType platform) {
		boolean status = false;

		if (mManager == null) {
			mPlatform = platform;
			status = true;

			Log.i("orange.authentication.manager", "Use " + mPlatform + " platform");
			// The platform URIs are only logged here. A failure reading the OTP URI is logged and
			// does not undo the platform change, which still returns true.
			Log.i("orange.authentication.manager", "   Usso : " + UssoPlatform.getUssoUri());
			String otpUri = null;
			try {
				otpUri = UssoPlatform.getOtpUri();
			} catch (Exception e) {
				Log.e("orange.authentication.manager", "Enable to get Usso platform " + mPlatform + " platform");
			}
			Log.i("orange.authentication.manager", "   OTP : " + otpUri);
		}

		return status;
	}

	/**
	 * Cancels any operations in progress and delete the OLAuthenticationManager.
	 */
	@Override
	public synchronized void shutdown() {
		// Calling this again after shutdown does nothing.
		if (mManager != null) {			
			mManager.shutdown();
			mManager = null;
		}
	}

    /**
     * Not synchronized. The handler's sending listener is cast to the listener interface and
     * passed every state change.
     */
    void stateChanged(OLAuthenticationState previousStatus, OLAuthenticationState newStatus, OLStateChangedException error) {
		((OLAuthenticationListener)mListenerHandler.getSendingListener()).stateChanged(previousStatus, newStatus, error);
	}

	/**
	 * Returns false and stores nothing when no manager is running. setTag relies on this.
	 */
	synchronized boolean updateIdentity(OLAuthenticationIdentity identity) {
		return (mManager != null) ? mManager.updateIdentity(identity) : false;
	}
}
