package com.orange.authentication.manager;

import android.text.TextUtils;

import com.orange.authentication.tools.ByteTools;
import com.orange.authentication.tools.Parameters;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * User data from USSO platform.
 * <br>
 * This POJO holds every information of one USSO data user identity.
 * <br>
 * <br>
 * An USSO identity can be declared as :
 * <ul>
 *  <li>NSRU.</li>
 *  <li>Internet.</li>
 *  <li>Mobile.</li>
 *  <li>Merged (identity contains both phone and mail).</li>
 * </ul>
 */
public class OLUssoCookieIdentity extends OLAuthenticationIdentity
{

    /**
     * These values act as bit flags in equals. Merged (3) shares a bit with internet (1) and
     * mobile (2), while NSRU (0) shares none.
     */
    private static final int TYPE_NSRU = 0;

    private static final int TYPE_INTERNET = 1;

    private static final int TYPE_MOBILE = 2;

    private static final int TYPE_MERGED = 3;

    private String mAol;

	private String mCookieDomain;
	
	private Date mCookieExpiryDate;
	
	private String mCookieName;
	
	private String mCookiePath;
	
	private boolean mCookieSecure;
	
	private String mCookieValue;
	
	private String mDisplayName;
	
	private String mEmail;
	
	private Parameters mExtraFields;
	
	private String mFirstName;
	
	private String mLang;
	
	private String mLastName;
	
	private String mMco;
	
	private String mMsisdn;
	
	private OLIdentityOrigin mOrigin;
	
	private int mProductsSubscribtion;
	
	private String mTag;
	
	private String mUidpm;
	
	private String mUserCommercialSegment;
	
	private OLUssoConvergenceStatusState mUserConvergenceStatus;
	
	private String mUserGivenLogin;
	
	private String mUserHierarchicalLevel;
		
	private String mUserId;
	
	private int mUserIdentityType;
	
	private String mWrt;

	/**
	 * The map is created on first add, so getExtraWassupFields returns null until then.
	 */
	public void addExtraWassupField(String name, String value) {
		if (mExtraFields == null) {
			mExtraFields = new Parameters();
		}
		
		mExtraFields.put(name, value);
	}
	
	@Override
	public boolean equals(Object other) {
		boolean equal = false;

		if (other instanceof OLUssoCookieIdentity) {
			// The rule is: same user id, and either the same type, the argument merged, or
			// overlapping type bits. So internet (1) and merged (3) match in both directions,
			// and NSRU (0) matches merged in both directions too. An unmapped type -1
			// overlaps every nonzero type. mUserId must be set on this side.
			OLUssoCookieIdentity otherIdentity = (OLUssoCookieIdentity)other;

			// Do compare only the id and the userIdentityType.
            equal = mUserId.equals(otherIdentity.mUserId) && ((mUserIdentityType == otherIdentity.mUserIdentityType)
                    || (otherIdentity.mUserIdentityType == TYPE_MERGED)
                    || (mUserIdentityType == TYPE_MERGED)
                    || ((mUserIdentityType & otherIdentity.mUserIdentityType) != 0));
		}

		return equal;
	}

	public String getAol() {
		return mAol;
	}

	/**
	 * Retrieve the user commercial segment.
	 * @return CommercialSegment String
	 */
	public String getCommercialSegment() {
		return mUserCommercialSegment;
	}
	
	OLUssoConvergenceStatusState getConvergenceStatus() {
		return mUserConvergenceStatus;
	}
	
	Cookie getCookie() {
		Cookie cookie = null;

		// A null cookie name means no cookie. setCookie(null) clears only the name, so the other
		// cookie fields remain but are no longer returned here.
		if (mCookieName != null) {
			BasicClientCookie bcc = new BasicClientCookie(mCookieName, mCookieValue);
			bcc.setDomain(mCookieDomain);
			bcc.setPath(mCookiePath);
			bcc.setSecure(mCookieSecure);
			bcc.setExpiryDate(mCookieExpiryDate);
			
			cookie = bcc;
		}

		return cookie;
	}
	
	public Date getCookieExpiryDate() {
		return mCookieExpiryDate;
	}
	
	public String getDecodedWassupCookie() {
		return (mCookieValue != null) ? new String(ByteTools.toBytes(mCookieValue)) : null;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public String getEmail() {
		return mEmail;
	}

	public Parameters getExtraWassupFields() {
		return mExtraFields;
	}
	
	public String getExtraWassupValue(String name) {
		return (mExtraFields != null) ? (String)mExtraFields.get(name) : null;
	}
	
	public String getFirstName() {
		return mFirstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public String getMco() {
		return mMco;
	}
	
	public String getMsisdn() {
		return mMsisdn;
	}
	
	public OLIdentityOrigin getOrigin() {
		return mOrigin;
	}
	
	/**
	 * Retrieve an integer representation of the user product subscriptions.
	 * @return Integer which means user subscription.
	 */
	public int getProductsSubscription() {
		return mProductsSubscribtion;
	}
	
	public String getTag() {
		return mTag;
	}

	String getUidpm() {
		return mUidpm;
	}

	public String getUserGivenLogin() {
		return mUserGivenLogin;
	}

	/**
	 * Retrieve user hierarchical level.
	 * @return Hierarchy level name.
	 */
	public String getUserHierarchicalLevel() {
		return mUserHierarchicalLevel;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public OLUssoIdentityType getUserIdentityType() {
		OLUssoIdentityType identityType;

		switch(mUserIdentityType) {
			case TYPE_NSRU : {
				identityType = OLUssoIdentityType.NSRU;
				break;
			}
			
			case TYPE_INTERNET : {
				identityType = OLUssoIdentityType.INTERNET;
				break;
			}

			case TYPE_MOBILE : {
				identityType = OLUssoIdentityType.MOBILE;
				break;
			}
			
			case TYPE_MERGED : {
				identityType = OLUssoIdentityType.MERGED;
				break;
			}

			default : {
				identityType = OLUssoIdentityType.UNKNOWN_USER_TYPE;
				break;
			}
		}

		return identityType;
	}
	
	public String getUserLanguage() {
		return mLang;
	}
	
	@Override
	protected boolean getValidity() {
		// A cookie with no expiry date counts as valid indefinitely.
		return (mCookieExpiryDate == null) || mCookieExpiryDate.after(new Date());
	}
	
	/**
	 * Retrieve the wassup cookie value, as received from the USSO platform.
	 * @return This value is in a format specific of USSO platform. See getDecodedWassupCookie for the decoded value.
	 */	
	public String getWassupCookie() {
		return mCookieValue;
	}
	
	public String getWrt() {
		return mWrt;
	}
	
	@Override
	public int hashCode() {
		// Only the user id is hashed, so identities that equals matches across types share a hash
		// code.
		return mUserId.hashCode();
	}
	
	@Override
	boolean isInitialized() {
		// Requires a cookie name, a non-empty user id and a stored type from 0 to 3.
		return (mCookieName != null) && !TextUtils.isEmpty(mUserId) && (getUserIdentityType() != OLUssoIdentityType.UNKNOWN_USER_TYPE);
	}
	
	/**
	 * Determine whether an identity is internet or not.
	 * @return True if the identity is internet.
	 */	
	public boolean isInternet() {
		return mUserIdentityType == TYPE_INTERNET;
	}
	
	/**
	 * Determine whether an identity is merged or not.
	 * @return True if the identity is merged.
	 */	
	public boolean isMerged() {
		return mUserIdentityType == TYPE_MERGED;
	}

	/**
	 * Determine whether an identity is mobile or not.
	 * @return True if the identity is mobile.
	 */	
	public boolean isMobile() {
		return mUserIdentityType == TYPE_MOBILE;
	}

	/**
	 * Determine whether an identity is NSRU or not.
	 * @return True if the identity is NSRU.
	 */	
	public boolean isNSRU() {
		return mUserIdentityType == TYPE_NSRU;
	}

	public void setAol(String aol) {
		mAol = aol;
	}

	void setCommercialSegment(String commercialSegment) {
		mUserCommercialSegment = commercialSegment;
	}

	void setConvergenceStatus(OLUssoConvergenceStatusState convergenceStatus) {
		mUserConvergenceStatus = convergenceStatus;
	}

	void setConvergenceStatus(String convergenceStatus) {
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null.
		setConvergenceStatus(OLUssoConvergenceStatusState.valueOf(convergenceStatus));
	}

	void setCookie(Cookie cookie) {
		if (cookie == null) {
			mCookieName = null;
		} else {
			mCookieName = cookie.getName();
			mCookieValue = cookie.getValue();
			mCookieDomain = cookie.getDomain();
			mCookiePath = cookie.getPath();
			mCookieSecure = cookie.isSecure();
			mCookieExpiryDate = cookie.getExpiryDate();

			// Validity is refreshed only when a cookie is set, not when it is cleared.
			setValid();
		}
	}
	
	public void setCookieValueOnly(String wassupCookieValue) {
		mCookieValue = wassupCookieValue;
	}
	
	void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	void setEmail(String email) {
		mEmail = email;
	}

	void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	void setLastName(String lastName) {
		mLastName = lastName;
	}
	
	void setMco(String mco) {
		mMco = mco;
	}
	
	void setMsisdn(String msisdn) {
		mMsisdn = msisdn;
	}
	
	void setOrigin(OLIdentityOrigin origin) {
		mOrigin = origin;
	}

	void setProductsSubscribtion(int productsSubscribtion) {
		mProductsSubscribtion = productsSubscribtion;
	}
	
	void setProductsSubscription(String productsSubscription) {
		// Throws NumberFormatException when the text is not a decimal int.
		setProductsSubscribtion(Integer.parseInt(productsSubscription));
	}
	
	public void setTag(String tag) {
		// The public setter also saves through the manager. While no manager is running, the tag
		// changes in memory only and the store is left as it was.
		setTag(tag, true);
	}

	void setTag(String tag, boolean save) {
		mTag = tag;

		// Pass false to change the tag in memory without a store update.
		if (save) {
			OLAuthenticationManager.getInstance().updateIdentity(this);
		}
	}

	void setUidpm(String uidpm) {
		mUidpm = uidpm;
	}

	void setUserGivenLogin(String givenLogin) {
		mUserGivenLogin = givenLogin;
	}

	void setUserHierarchicalLevel(String userHierarchicalLevel) {
		mUserHierarchicalLevel = userHierarchicalLevel;
	}

	void setUserId(String userId) {
		mUserId = userId;
	}

	void setUserIdentityType(int type) {
		mUserIdentityType = type;
	}
	
	void setUserIdentityType(OLUssoIdentityType type) {
		switch(type) {
			case INTERNET : {
				mUserIdentityType = TYPE_INTERNET;
				break;
			}
	
			case MERGED : {
				mUserIdentityType = TYPE_MERGED;
				break;
			}
			
			case MOBILE : {
				mUserIdentityType = TYPE_MOBILE;
				break;
			}
	
			case NSRU : {
				mUserIdentityType = TYPE_NSRU;
				break;
			}
			
			default : {
				// Any other type is stored as -1, which getUserIdentityType maps back to
				// UNKNOWN_USER_TYPE and isInitialized rejects.
				mUserIdentityType = -1;
				break;
			}
		}
	}
	
	void setUserLanguage(String lang) {
		mLang = lang;
	}
	
	public void setWrt(String wrt) {
		mWrt = wrt;
	}

	@Override
	public String toString() { 
	    final StringBuilder builder = new StringBuilder();
	    builder.append("OLUssoCookieIdentity [mDisplayName="); builder.append(mDisplayName); 
	    builder.append(", mFirstName="); builder.append(mFirstName); 
	    builder.append(", mLastName="); builder.append(mLastName); 
	    builder.append(", mEmail="); builder.append(mEmail); 
	    builder.append(", mMsisdn="); builder.append(mMsisdn); 
	    builder.append(", mUserId="); builder.append(mUserId); 
	    builder.append(", mUserIdentityType="); builder.append(mUserIdentityType); 
	    builder.append(", mUserHierarchicalLevel="); builder.append(mUserHierarchicalLevel); 
	    builder.append(", mMco="); builder.append(mMco); 
	    builder.append(", mLang="); builder.append(mLang); 
	    // The cookie value is left out of this text, while the cookie name, email and msisdn are
	    // included.
	    builder.append(", mCookieName="); builder.append(mCookieName); 
	    builder.append(", mCookieDomain="); builder.append(mCookieDomain); 
	    builder.append(", mCookiePath="); builder.append(mCookiePath); 
	    builder.append(", mCookieSecure="); builder.append(mCookieSecure); 
	    builder.append(", mCookieExpiryDate="); builder.append(mCookieExpiryDate); 
	    builder.append(", mOrigin="); builder.append(mOrigin); 
	    builder.append(", mUserGivenLogin="); builder.append(mUserGivenLogin); 
	    builder.append(", mUserCommercialSegment="); builder.append(mUserCommercialSegment); 
	    builder.append(", mProductsSubscribtion="); builder.append(mProductsSubscribtion); 
	    builder.append(", mTag="); builder.append(mTag); 
	    builder.append(", mWrt="); builder.append(mWrt); 
	    builder.append(", mAol="); builder.append(mAol); 
	    builder.append(", mExtraFields=");	    
	    // Extra fields print as "key:value " pairs, and an absent or empty map prints "null".
	    if(mExtraFields!=null && mExtraFields.keySet().size()>0){	    	
	    	for (String key : mExtraFields.keySet()) {
		    	builder.append(key); builder.append(":"); builder.append(mExtraFields.get(key)); builder.append(" ");
			}
		}else{
			builder.append("null");
		}
	    builder.append("]");
	    
	    return builder.toString();
	}
}
