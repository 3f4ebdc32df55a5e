/*
 * Holds the signed-in user's profile: identity fields copied from an SSO cookie identity, plus
 * eligibility flags, rights and options set through the setters, which the boolean queries
 * combine. update() or setIdentity() fill the identity strings and the extra values sau, ise2 and
 * pulo; clear() blanks only the identity strings and the stored identity. Many getters are aliases
 * that return the same underlying field, such as getType, getProvider and getAccountType.
 */
package com.orange.vode.fr.vode.auth;

import com.orange.authentication.manager.OLUssoCookieIdentity;

import java.util.List;

public class Account {

	private String email;
	private String firstName;
	private String lastName;
	private String msisdn;
	private String userGivenLogin;
	private String userIdentityType;
	private String ise2;
	/**
	 * Defaults to 0 until update() parses it, so isLowSau() is true for a fresh account.
	 */
	private int sau;
	String displayName;
	private boolean inAllowedCountry = false;
	private boolean isWhiteListed = false;
	private boolean isBlackListed = false;
	/**
	 * Empty rather than null, so getAccountType and its aliases return null only if a null is set.
	 */
	private String accountType = "";
	private boolean isNewTV = false;
	private boolean isTVDigital = false;
	private boolean isNomad = false;
	/**
	 * Only flag that starts true: the network counts as fine until setNetworkOk(false).
	 */
	private boolean isNetworkOk = true;
	private String pulo;
	/**
	 * Raw lists; hasSvodLbPlay and isHdAllowed treat null as having no entries.
	 */
	private List rights = null;
	private List options = null;

	private String networkEligibility = null;
	private boolean isPrincipalAccount = false;
	private OLUssoCookieIdentity identity;

	/**
	 * Package-private constructor, so instances are created only from within the auth package.
	 */
	Account() {

	}

	/**
	 * Resets only the identity strings and the identity they came from. sau, pulo, the flags,
	 * rights and options keep their current values.
	 */
	public void clear() {
		this.identity = null;
		this.email = null;
		this.firstName = null;
		this.lastName = null;
		this.msisdn = null;
		this.displayName = null;
		this.userGivenLogin = null;
		this.userIdentityType = null;
		this.ise2 = null;
	}

	public void update(OLUssoCookieIdentity cookie) {
		this.email = cookie.getEmail();
		this.firstName = cookie.getFirstName();
		this.lastName = cookie.getLastName();
		this.msisdn = cookie.getMsisdn();
		this.displayName = cookie.getDisplayName();
		this.userGivenLogin = cookie.getUserGivenLogin();
		// getUserIdentityType() must return non-null here, else the call throws
		// NullPointerException before sau is parsed.
		this.userIdentityType = cookie.getUserIdentityType().toString();
		// Integer.parseInt throws NumberFormatException if the sau value is missing or not a
		// number, leaving email through userIdentityType already updated but ise2 and pulo
		// unchanged.
		this.sau = Integer.parseInt(cookie.getExtraWassupValue("sau"));
		this.ise2 = cookie.getExtraWassupValue("ise2");
		this.pulo = cookie.getExtraWassupValue("pulo");

	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setRights(List rights) {
		this.rights = rights;
	}

	public void setBlackListed(boolean isBlackListed) {
		this.isBlackListed = isBlackListed;
	}

	/**
	 * Prefers a non-empty email; a null or empty email falls back to pulo, e.g. email "" yields
	 * pulo.
	 */
	public String getLogin() {
		if (this.email != null && this.email.length() > 0) {
			return this.email;
		} else {
			return this.pulo;
		}
	}

	/**
	 * @param networkEligibility
	 *            the networkEligibility to set
	 */
	public void setNetworkEligibility(String networkEligibility) {
		this.networkEligibility = networkEligibility;
	}

	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(List options) {
		this.options = options;
	}

	public void setNewTV(boolean isNewTV) {
		this.isNewTV = isNewTV;
	}

	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	public void setTVDigital(boolean isTVDigital) {
		this.isTVDigital = isTVDigital;
	}

	public String getUserGivenLogin() {
		return userGivenLogin;
	}

	public void setNomad(boolean isNomad) {
		this.isNomad = isNomad;
	}

		public String getUserIdentityType() {
		return userIdentityType;
	}

	public void setWhiteListed(boolean isWhiteListed) {
		this.isWhiteListed = isWhiteListed;
	}

	public void setInAllowedCountry(boolean inAllowedCountry) {
		this.inAllowedCountry = inAllowedCountry;
	}

	/**
	 * A sau of 0 or 1 counts as low; any other value, including a negative one, does not.
	 */
	public boolean isLowSau() {
		return (sau == 0 || sau == 1);
	}

	public void setNetworkOk(boolean isNetworkOk) {
		this.isNetworkOk = isNetworkOk;
	}

	public boolean isNewTV() {
		return isNewTV;
	}

	public boolean isTVDigital() {
		return isTVDigital;
	}

	public boolean isNomad() {
		return isNomad;
	}

	public boolean hasSvodLbPlay() {
		return (rights != null && rights.contains("SVODLBPLAY"));
	}

	/**
	 * True for a ZNE network eligibility regardless of options, otherwise only when options
	 * contains the string "HD".
	 */
	public boolean isHdAllowed() {
		return (isZne() || (options != null && options.contains("HD")));
	}

	public String getIse2() {
		return ise2;
	}

	public boolean isZne() {
		// Exact, case-sensitive match; "zne" would not count.
		return (networkEligibility != null && networkEligibility.equals("ZNE"));
	}

	public boolean isZe() {
		return (networkEligibility != null && networkEligibility.equals("ZE"));
	}

	public boolean isFtth() {
		return (networkEligibility != null && networkEligibility.equals("FTTH"));
	}

	public boolean isNetworkOk() {
		return isNetworkOk;
	}

	public String getPulo() {
		return pulo;
	}

	/**
	 * Keeps the identity the session signed in with and copies its fields, as update() does.
	 */
	public void setIdentity(OLUssoCookieIdentity identity) {
		// identity is stored before update() runs, so a parse failure there still leaves it set.
		this.identity = identity;
		update(identity);
	}

	public OLUssoCookieIdentity getIdentity() {
		return identity;
	}

	public String getName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return getMsisdn();
	}

	public String getPhone() {
		return getMsisdn();
	}

	/** The account type of the user info ("MOBILE", "INTERNET"...). */
	public String getAccountType() {
		return accountType;
	}

	public String getType() {
		return accountType;
	}

	public String getProvider() {
		return accountType;
	}

	public void setPrincipalAccount(boolean isPrincipalAccount) {
		this.isPrincipalAccount = isPrincipalAccount;
	}

	public boolean isPrincipal() {
		return isPrincipalAccount;
	}

	public boolean isNewTv() {
		return isNewTV();
	}

	public boolean hasNewTvOffer() {
		return isNewTV();
	}

	/** Renting to the TV is offered to NewTV accounts. */
	public boolean isEligible() {
		return isNewTV();
	}

	public boolean hasSetTopBox() {
		return isTVDigital();
	}

	/** A nomad user is away from the home network. */
	public boolean isAtHome() {
		return !isNomad();
	}

	public boolean isNomadRestricted() {
		return isNomad();
	}

	public boolean isInZne() {
		return isZne();
	}

	public boolean isTvRentalOnly() {
		return isZne();
	}

	public boolean isQualityChoiceAllowed() {
		return isHdAllowed();
	}

	public boolean hasSvodSubscription() {
		return hasSvodLbPlay();
	}

	public boolean hasSvodAccess() {
		return hasSvodLbPlay();
	}

	public boolean hasVodAccess() {
		// Access is denied only when the blacklist flag is set, which defaults to false.
		return !isBlackListed;
	}

	/** Casting is opened to the accounts the user info whitelists. */
	public boolean isCastEnabled() {
		return isWhiteListed;
	}

	public boolean isDongleEnabled() {
		return isWhiteListed;
	}

	@Override
	public String toString() {
		// Omits pulo, rights, isNetworkOk, isPrincipalAccount and identity, and several labels
		// differ from the field names.
		return "User [_email=" + email + ", _firstname=" + firstName
				+ ", _lastname=" + lastName + ", _msisdn=" + msisdn
				+ ", _displayname=" + displayName + ", _userGivenLogin="
				+ userGivenLogin + ", _userIdentifyType=" + userIdentityType + ", _sau="
				+ sau + ", _userIdentifyIse=" + ise2
				+ ", inAllowedCountry=" + inAllowedCountry
				+ ", isWhiteListed=" + isWhiteListed + ", isBlackListed="
				+ isBlackListed + ", accountType=" + accountType
				+ ", isNewTV=" + isNewTV + ", isTVDigital=" + isTVDigital
				+ ", isNomad=" + isNomad + ", networkEligibility="
				+ networkEligibility + ", option=" + options + "]";
	}

}
