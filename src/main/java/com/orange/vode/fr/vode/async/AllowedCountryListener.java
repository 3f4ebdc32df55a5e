/*
 * Callback that receives the country-eligibility flag once the check has finished.
 */
package com.orange.vode.fr.vode.async;

public interface AllowedCountryListener {

	void onAllowedCountryChecked(boolean isAllowed);

}
