package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manager that catches the Wassup authentication cookie from the userinfo API responses and stores it in the
 * current identity.<br>
 * <br>
 * This manager is usually not called directly, it can be instantiated by the OLAuthenticationManager wrapper
 * 
 */
class UssoCookieManager extends Manager implements HttpResponseInterceptor, CookieStore {
	
	private static final String TAG = "orange.authentication.manager";
	
	private static final String CONVERTED_TO_LKU = "100";
	private static final String USE_WT_API_RESPONSE_NO_LONG_COOKIE = "1";
	private static final String USE_WT_API_RESPONSE_FOR_LONG_COOKIE = "2";
	private static final String UNAVAILABLE = "UNAVAILABLE";
	
	// the list of wassup fields that should be requested on each userinfo request
	private static String asked_info_parameters = new StringBuilder()
	.append("ufn,")
	.append("uln,")
	.append("uit,")
	.append("uid,")
	.append("uip,")
	.append("ulo,")
	.append("msisdn,")
	.append("dsn,")
	.append("mco,")
	.append("lang,")
	.append("cooses,")
	.append("uidpm,")
	.append("ucs,")
	.append("spr,")
	.append("usc,")
	.append("wct,")
	.append("wvd,")
	.append("uem,")
	.append("wrt,")
	.append("aol,")
	.append("tag,")
	.append("pulo,")
	.append("ispr,")
	.append("ise2,")
	.append("sau"
	).toString();
	
	// attribute names and date format of the userinfo response
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String DATE_FORMAT = "yyyyMMddHHmmss";

	// the associated identity
	private final OLUssoCookieIdentity mIdentity;
	
	// a link to the used http cookie store (see {@link CookieStore}).
	private CookieStore mCookieStore;
	
	
	/**
	 * Constructor
	 * the constructor is hidden, OLAuthenticationManager is the one to be instantiated
	 * 
	 * @param context
	 * 		the current Android context
	 * @param parameters
	 * 		the required parameters, see the technical documentation
	 */
	UssoCookieManager(Context context, OLAuthenticationParameters parameters) {
		super(context, parameters);
		
		OLUssoCookieIdentity identity = null;
		if (parameters.containsKey("IDENTITY")) {
			identity = (OLUssoCookieIdentity) parameters.get("IDENTITY");
		} else if (parameters.get("REUSE_LAST_IDENTITY", false)) {
			if (OLAuthenticationManager.getInstance().getLastUsedIdentity(context) instanceof OLUssoCookieIdentity) {
				identity = (OLUssoCookieIdentity) OLAuthenticationManager.getInstance().getLastUsedIdentity(context);			
			}
		} else {
			identity = new OLUssoCookieIdentity();
		}
        mIdentity = identity;
		mCookieStore = cleanCookieStore(getAbstractHttpClient().getCookieStore());

		if (mIdentity != null) {
			Cookie cookie = mIdentity.getCookie();
			if (cookie != null) {
				mCookieStore.addCookie(cookie);
			}
		}
		getAbstractHttpClient().setCookieStore(this);
		startAsyncAuthentication();
	}
	
	/**
	 * Remove from the local cookie store all previously stored cookie for the current ussoServer
	 * @param store
	 *        the cookie store to be clean
	 * @return
	 *        a cookie store without the previously stored cookie for the current ussoServer
	 */
	private CookieStore cleanCookieStore(CookieStore store) {
	    CookieStore newCookieStore = new BasicCookieStore();

	    String wassupCookieName = UssoPlatform.getWassupCookieName();

	    for(Cookie cookie : store.getCookies()) {
	        if (!wassupCookieName.equalsIgnoreCase(cookie.getName())) {
	            newCookieStore.addCookie(cookie);
	        }
	    }
	    return newCookieStore;
	}
	
	
	/**
	 * get the default expiray date when using long term login when Wassup doesn't provide one
	 * @return the default expiry date that will be provided
	 */
	private static Date getLongCookieDefaultExpiryDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 2);
        return calendar.getTime();
	}
	
	/**
	 * create a new wassup cookie
	 * @param value
	 * @param date
	 * @param domain
	 * @return the new wassup cookie
	 */
	protected static Cookie getNewWassupCookie(String value, Date date, String domain) {
		BasicClientCookie wassupCookie = new BasicClientCookie(UssoPlatform.getWassupCookieName(), value);
		if (date != null) {
			wassupCookie.setExpiryDate(date);
		}
		wassupCookie.setSecure(false);
		wassupCookie.setPath(UssoPlatform.getWassupCookiePath());
		wassupCookie.setDomain(domain);
		return wassupCookie;
	}
	
	/**
	 * get the domain of the given URI.
	 * <br>
	 * The domain of the wassup cookie is made of the last two levels of the host
	 * @param uri
	 * @return the domain of the wassup cookie
	 */
	protected static String getUriDomain(Uri uri) {
		String[] s = uri.getHost().split("\\.");
		String domain = s.length > 2 ? s[s.length - 2] + "." + s[s.length - 1] : uri.getHost();
		domain = "." + domain;
		return domain;
	}
	
	// --------------------------
	// manage cookie interception
	// -------------------------	
	
	private String manageMandatoryFields(OLUssoCookieIdentity ossooCookieIdentity, Date wvd, String cooses, String wct) {
		//check mandatory field
		String missingField = null;
		if (TextUtils.isEmpty(ossooCookieIdentity.getAol())) {
			missingField = NAMES.aol.name();
		}
		if (TextUtils.isEmpty(ossooCookieIdentity.getUserId())) {
			missingField = NAMES.uid.name();
		}
		if (ossooCookieIdentity.getUserIdentityType() == OLUssoIdentityType.UNKNOWN_USER_TYPE) {
			missingField = NAMES.uit.name();
		}

		if (wvd == null) {
			missingField = NAMES.wvd.name();
		}

		if (TextUtils.isEmpty(cooses)) {
			missingField = NAMES.cooses.name();
		}

		if (TextUtils.isEmpty(wct)) {
			missingField = NAMES.wct.name();
		}
		return missingField;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.CookieStore#addCookie(org.apache.http.cookie.Cookie)
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		mCookieStore.addCookie(cookie);
		if (mIdentity != null && UssoPlatform.getWassupCookieName().equalsIgnoreCase(cookie.getName()) 
				&& cookie.isPersistent()) {
			if ("deleted".equalsIgnoreCase(cookie.getValue())) {
				mIdentity.setCookie(null);
			} else {
				mIdentity.setCookie(cookie);
			}
			saveIdentity(mIdentity);
			Log.i(TAG, "Identity saved");
		}
	}

	// ----------------------------
	//  overriding Manager methods
	// ---------------------------- 
	
	@Override
	void asyncAuthentication() {
		getAbstractHttpClient().addResponseInterceptor(this);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.CookieStore#clear()
	 */
	@Override
	public synchronized void clear() {
		mCookieStore.clear();
	}

	/* (non-Javadoc)
	 * @see org.apache.http.client.CookieStore#clearExpired(java.util.Date)
	 */
	@Override
	public synchronized boolean clearExpired(Date date) {
		return mCookieStore.clearExpired(date);
	}

	/* (non-Javadoc)
	 * @see org.apache.http.client.CookieStore#getCookies()
	 */
	@Override
	public synchronized List getCookies() {
		return mCookieStore.getCookies();
	}

	/**
	 * @return the current identity
	 */
	@Override
    public OLAuthenticationIdentity getCurrentIdentity() {
	    return mIdentity;
    }
	
	/**
	 * create and return the Uri we wanna fetch from
	 * @param host
	 * 			the base host to trust, must start with: [http|https]://
	 * @param origin
	 * 			the origin of the userinfo service
	 * @param longCookie 
	 * 			if true, no wt-cvt field is added
	 * @return the Uri we wanna fetch from
	 */
	protected Uri getUserInfoUri(String host, OLIdentityOrigin origin, boolean longCookie) {
		String serviceID = (String) getParameters().get("SERVICE_ID");
		String uriUserInfo = getParameters().get("URI","");
		Uri userInfoUri;
		if (TextUtils.isEmpty(uriUserInfo)) {
		    userInfoUri = Uri.parse(host).buildUpon().build();
		} else {
		    userInfoUri = Uri.parse(uriUserInfo).buildUpon().build();
		}
		Uri.Builder uriBuilder = userInfoUri.buildUpon();
		uriBuilder.appendEncodedPath("WT/userinfo/");
		uriBuilder.appendQueryParameter("serv", serviceID);
		uriBuilder.appendQueryParameter("info", asked_info_parameters);
		uriBuilder.appendQueryParameter("charset", "utf_8");
		
		String mco = (String) getParameters().get("MCO",null);
		if (mco == null && OLAuthenticationManager.getInstance() != null) {
	        mco = OLAuthenticationManager.getInstance().getMCO().name();
		} else if (mco == null) {
			mco = OLUssoMCO.OFR.name();
		}
		uriBuilder.appendQueryParameter("wt-mco", "MCO="+mco);

        String parameterName = (String) getParameters().get("PARAMETER_LOGIN_TYPE", null);
        if (!TextUtils.isEmpty(parameterName)) {
            String loginValue = getParameters().get("PARAMETER_LOGIN_VALUE", "");
            uriBuilder.appendQueryParameter(parameterName, loginValue);
            String password = getParameters().get("PARAMETER_PASSWORD", "");
            uriBuilder.appendQueryParameter("wt-pwd", password);
        }
		
		// add the wt-cvt field if required 
		if (!longCookie) {
			if (
					(origin == OLIdentityOrigin.LOGIN_PASSWORD || origin == OLIdentityOrigin.OTP)
					&& getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false)) {
					uriBuilder.appendQueryParameter("wt-cvt", "4"); // the long term cookie is requested and there was a password provided => ask wt to manage
			} else {
				uriBuilder.appendQueryParameter("wt-cvt", USE_WT_API_RESPONSE_NO_LONG_COOKIE); //dont ask wt for expiring value of the long term cookie if no password provided or not requested
			}
		}
		
	    if (origin == OLIdentityOrigin.COLLECTIVE_IMPLICIT) {
	    	uriBuilder.appendQueryParameter("wt-idcoll", "");
	    }

	    boolean needForceUpdate = false;
	    if (getParameters().get("REUSE_LAST_IDENTITY", false) || getParameters().containsKey("IDENTITY")) {
	    	needForceUpdate = true;
	    }
	    Log.v("UssoCookieManager", "need force update ? " + needForceUpdate);
	    if (needForceUpdate) {
	    	uriBuilder.appendQueryParameter("ForceUpdate", "");
	    }
	    
	    userInfoUri = uriBuilder.build();
		if (userInfoUri != null) {
			// the query is left out as it may hold the password
			Log.v(TAG,userInfoUri.buildUpon().clearQuery().build().toString());
		}
		return userInfoUri;
	}

	protected void manageMerge(
	        OLUssoCookieIdentity ossooCookieIdentity) {
	    OLAuthenticationManager aom = OLAuthenticationManager.getInstance();
	    
		OLUssoCookieIdentity oldIdentity = null;
		// manage the merge/unmerge cases
		OLUssoConvergenceStatusState ucs = ossooCookieIdentity.getConvergenceStatus();
		if (ucs == null) {
		    Log.w(TAG, "UCS is null => changed to CREATED");
		    ucs = OLUssoConvergenceStatusState.CREATED;
		    ossooCookieIdentity.setConvergenceStatus(ucs);
		}

		switch (ucs) {
			case CREATED :
			case MERGED :
				// query the stored identity by user id
				oldIdentity = aom.getIdentityByUserId(getContext(), ossooCookieIdentity.getUserId());
			break;
		default:
		    oldIdentity = aom.getIdentityByUidpm(getContext(), ossooCookieIdentity.getUserId());
		    break;
		}
		
		OLUssoConvergenceStatusState oldUcs = oldIdentity != null ? oldIdentity.getConvergenceStatus() : null;
		// manage the merge/unmerge cases
		if (ucs != OLUssoConvergenceStatusState.CREATED && oldUcs != null && ucs != oldUcs) {

			Log.i(TAG, "Merge status change : old = " + oldUcs + " | new = " + ucs);

			switch (ucs) {
				case MERGED :
					if (!TextUtils.isEmpty(ossooCookieIdentity.getUidpm())) {
						OLUssoCookieIdentity i_identity = aom.getIdentityByUserId(getContext(),ossooCookieIdentity.getUidpm());
						if (i_identity != null && i_identity.getUserIdentityType() == OLUssoIdentityType.MOBILE) {
							// delete M identity
							aom.forceDeleteIdentity(getContext(), i_identity);
							Log.i(TAG, "Mobile identity (" + ossooCookieIdentity.getEmail() + ") MERGED with the Internet identity ");
						}
					}
				break;
				case DOWNGRADED_to_M :
					oldIdentity = aom.getIdentityByUidpm(getContext(), ossooCookieIdentity.getUserId());
						if (oldIdentity != null && oldIdentity.getUserIdentityType() == OLUssoIdentityType.MERGED) {
							// delete m + i identity
							aom.forceDeleteIdentity(getContext(), oldIdentity);
							Log.i(TAG, "the I+M identity (" + oldIdentity.getEmail() + ") was DOWNGRADED to M)");
					}
				break;
				case DOWNGRADED_to_I :
					oldIdentity = aom.getIdentityByUserId(getContext(), ossooCookieIdentity.getUserId());
		
					if (oldIdentity != null && oldIdentity.getUserIdentityType() == OLUssoIdentityType.MERGED) {
						ossooCookieIdentity.setTag(oldIdentity.getTag(), false);

						// delete m + i identity
						aom.forceDeleteIdentity(getContext(), oldIdentity);
						Log.i(TAG, "the I+M identity (" + oldIdentity.getEmail() + ") was DOWNGRADED to I)");
					}
				break;
				case UNMERGED: 
					if (ossooCookieIdentity.getUserIdentityType() == OLUssoIdentityType.MOBILE) {
						oldIdentity = aom.getIdentityByUidpm(getContext(), ossooCookieIdentity.getUserId());
	
						if (oldIdentity != null && oldIdentity.getUserIdentityType() == OLUssoIdentityType.MERGED) {
							// delete the old i + m identity
							aom.forceDeleteIdentity(getContext(), oldIdentity);
							Log.i(TAG, "the old I+M identity (" + oldIdentity.getEmail() + ") was UNMERGED and deleleted)");
						}
					} else {
						// backup the tag of the old identity
						oldIdentity = aom.getIdentityByUserId(getContext(), ossooCookieIdentity.getUserId());
						if (oldIdentity != null) {
							ossooCookieIdentity.setTag(oldIdentity.getTag(), false);
						}
					}
				break;
				default:
					Log.w(TAG, "nothing to merge");
				break;
	
			}
		}
    }

	protected void manageTags(OLUssoCookieIdentity ossooCookieIdentity) {
		OLUssoCookieIdentity oldIdentity = OLAuthenticationManager.getInstance().getIdentityByUserId(getContext(), ossooCookieIdentity.getUserId());
		if (oldIdentity != null) {
			ossooCookieIdentity.setTag(oldIdentity.getTag(), false);
		}
	}

	
	/**
	 * parse the response from a userinfo API request
	 * @param response
	 * 			the response from the API
	 * @param origin
	 * 			the identity origin 
	 * @param cookieDomainToSet
	 * 			the cookie domain to set if a new cookie is detected
	 * @param isLongCookieRequest
	 * 			true if a long term cookie is requested
	 * @param userGivenLogin
	 * 			the userGivenLogin name to set
	 * @throws ParseException
	 * 			if the response doesn't match with the userinfo API
	 */
	protected void parseUserInfoResponse(HttpResponse response, OLIdentityOrigin origin, String cookieDomainToSet, boolean isLongCookieRequest, String userGivenLogin) {
		if (response != null && response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
			OLUssoCookieIdentity ossooCookieIdentity = (OLUssoCookieIdentity) getCurrentIdentity();
			if (ossooCookieIdentity != null) {
				if (!TextUtils.isEmpty(userGivenLogin)) {
					ossooCookieIdentity.setUserGivenLogin(userGivenLogin);
				}

				ossooCookieIdentity.setProductsSubscribtion(0);
				if (origin != null) {
					ossooCookieIdentity.setOrigin(origin);
				}
	
				String cooses = null;
				Date wvd = null;

				try {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document xmlDoc = builder.parse(response.getEntity().getContent());
					Element rootNode = xmlDoc.getDocumentElement();
					NodeList identificationInformation = rootNode.getElementsByTagName("ident");
					if (identificationInformation.getLength() == 0) {
						throw new ParseException("bad response");
					}

					String uid = ossooCookieIdentity.getUserId();
					String wct = null;
					String uem = null;
	
					if (identificationInformation != null) {
						NAMES name = null;
						for (int currentIndexInWassupXML = 0; 
								currentIndexInWassupXML < identificationInformation.getLength(); 
								currentIndexInWassupXML++) {
							Node node = identificationInformation.item(currentIndexInWassupXML);
	
							if (node != null) {
								NamedNodeMap attributes = node.getAttributes();
								if (attributes != null) {
									String nameAttribute = attributes.getNamedItem(NAME) != null ? attributes.getNamedItem(NAME).getNodeValue() : null;
									String valueAttribute = attributes.getNamedItem(VALUE) != null ? attributes.getNamedItem(VALUE).getNodeValue() : null;
	
									if (valueAttribute != null && valueAttribute.equals(UNAVAILABLE)) {
										//if the value == "UNAVAILABLE" then the value is forget 
										valueAttribute = "";
									}
	
									if (nameAttribute != null) {
										boolean nameAttributeIsKnow = true;
										try {
											name = NAMES.valueOf(nameAttribute.toLowerCase());
										} catch (Exception e) {
											nameAttributeIsKnow = false;
										}
	
										if (nameAttributeIsKnow) {
											switch (name) {
												case ufn:
													ossooCookieIdentity.setFirstName(valueAttribute);
												break;
												case uln:
													ossooCookieIdentity.setLastName(valueAttribute);
												break;
												case uit:
													ossooCookieIdentity.setUserIdentityType(Integer.parseInt(valueAttribute));
												break;
												case uid:
													if (uid != null && !uid.equals(valueAttribute)) {
														throw new OLUssoCookieHttpException(response);
													}
													ossooCookieIdentity.setUserId(valueAttribute);
												break;
												case wct:
													wct = valueAttribute;
												break;
												case wvd:
													try {
														wvd = DateUtils.parseDate(valueAttribute, new String[] {DATE_FORMAT});
													} catch (DateParseException e) {
														throw new ParseException("Invalid wassup date format"
														+ " e:" + e.getMessage());
													}
												break;
												case aol:
													ossooCookieIdentity.setAol(valueAttribute);
												break;
												case uip:
													ossooCookieIdentity.setUserHierarchicalLevel(valueAttribute);
												break;
												case ulo:
													ossooCookieIdentity.setEmail(valueAttribute);
												break;
												case uidpm:
													ossooCookieIdentity.setUidpm(valueAttribute);
												break;
												case uem:
													uem = valueAttribute;
												break;
												case ucs:
													if (!TextUtils.isEmpty(valueAttribute)) {
														ossooCookieIdentity.setConvergenceStatus(OLUssoConvergenceStatusState.valueOf(Integer.parseInt(valueAttribute)));
													}
												break;
												case lang:
													ossooCookieIdentity.setUserLanguage(valueAttribute);
												break;
												case msisdn:
													ossooCookieIdentity.setMsisdn(valueAttribute);
												break;
												case spr:
													ossooCookieIdentity.setProductsSubscription(valueAttribute);
												break;
												case usc:
													ossooCookieIdentity.setCommercialSegment(valueAttribute);
												break;
												case mco:
													ossooCookieIdentity.setMco(valueAttribute);
												break;
												case cooses:
													cooses = valueAttribute;
												break;
												case wrt:
													ossooCookieIdentity.setWrt(valueAttribute);
												break;
												case dsn:
													ossooCookieIdentity.setDisplayName(valueAttribute);
												break;
												case userGivenLogin:
													ossooCookieIdentity.setUserGivenLogin(valueAttribute);
												break;
												case tag:
													ossooCookieIdentity.setTag(valueAttribute);
												default:
												break;
											}
										} else {
											ossooCookieIdentity.addExtraWassupField(nameAttribute, valueAttribute);
										}
									}
								}
							}
						}

						// fall back on the uem field when no email (ulo) was given
						if (uem != null && ossooCookieIdentity.getEmail() == null) {
							ossooCookieIdentity.setEmail(uem);
						}
					}
					
	                manageTags(ossooCookieIdentity);

					// manage the merge/unmerge cases
					manageMerge(ossooCookieIdentity);

					if (origin != null 
							&& (origin == OLIdentityOrigin.MOBILE_IMPLICIT 
							|| origin == OLIdentityOrigin.MONOBAL_IMPLICIT
							|| origin == OLIdentityOrigin.COLLECTIVE_IMPLICIT)) {
						if (isLongCookieRequest) {
							wct = USE_WT_API_RESPONSE_FOR_LONG_COOKIE;
							if (ossooCookieIdentity.getAol() != null 
									&& !ossooCookieIdentity.getAol().equalsIgnoreCase(CONVERTED_TO_LKU)) {
								// set 2 months as default expiry date
								wvd = getLongCookieDefaultExpiryDate();
							}
						} else {
							wct = USE_WT_API_RESPONSE_NO_LONG_COOKIE;
						}
					}

					String parseErrorMessage = manageMandatoryFields(ossooCookieIdentity, wvd, cooses, wct);
					if (parseErrorMessage != null) {
						throw new ParseException("Mandatory field missing :" + parseErrorMessage);
					}
					
					Log.i(TAG, "identity:" + ossooCookieIdentity.toString());
					Log.i(TAG, "origin:" + origin);
					Log.i(TAG, "isLongCookieRequest:" + isLongCookieRequest);
					Log.i(TAG, "wct:" + wct);
					Log.i(TAG, "wvd:" + wvd);
					
					// create the new wassup cookie
					if (wct != null) {
						Cookie wassupCookie =  getNewWassupCookie(cooses, wvd, cookieDomainToSet); 
						// add this cookie to the cookie store
	        			addCookie(wassupCookie);
					}
					
				} catch (Exception e) {
					throw sneakyThrow(e);
				}
			}
		} else {
			throw sneakyThrow(new OLUssoCookieHttpException(response));
		}
	}
	
	// -----------------------------------
	// override or implement the interface
	// -----------------------------------
	
	/* (non-Javadoc)
	 * @see org.apache.http.HttpResponseInterceptor#process(org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
	 */
	public void process(HttpResponse response, HttpContext context) {
		Log.d(TAG, "intercept response : " + response.toString());
		try {
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_FORBIDDEN:
				OLUssoCookieHttpException e = new OLUssoCookieHttpException(response);
				setState(OLAuthenticationState.FAILURE, new OLStateChangedException(e));
				throw e;
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public boolean setMCO(OLUssoMCO mco) {
		return false;
	}
	
	@Override
	public boolean setPlatform(OLUssoPlatformType type) {
		return false;
	}
	
	protected void setProxyParams(HttpRequest method, int networkType) {
		if (networkType == ConnectivityManager.TYPE_MOBILE_HIPRI || (networkType == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			String proxyHost = null;
			int proxyPort = -1;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				proxyHost = System.getProperty("http.proxyHost");
				String proxyPortString = System.getProperty("http.proxyPort");
				if (proxyPortString != null) {
					proxyPort = Integer.parseInt(proxyPortString);
				}	
			} else {
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			}

			if (proxyHost != null && proxyPort > 0) {
				Log.i(TAG, "use system proxy : " + proxyHost + ":" + proxyPort);
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				method.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				Log.i(TAG, "no proxy data to set : " + proxyHost + ":" + proxyPort);
			}
		}
	}
	
	@Override
	public void shutdown() {
		super.shutdown();
		getAbstractHttpClient().removeResponseInterceptorByClass(this.getClass());
		getAbstractHttpClient().setCookieStore(cleanCookieStore(mCookieStore));
	}

	// rethrows the given throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

}
