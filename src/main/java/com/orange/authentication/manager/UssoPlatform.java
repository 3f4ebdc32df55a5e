/*
 * Maps the platform reported by the OLAuthenticationManager singleton to the hosts and cookie
 * settings the managers use. Each host and domain lookup switches on that platform, with the
 * default branch covering the production ofr platform and, for some lookups, other platforms too.
 * The cookie name and path are constants.
 */
package com.orange.authentication.manager;

final class UssoPlatform {
  private UssoPlatform() {
    /** Avoid Init */
  }

  /**
   * Returns null when no manager instance exists; the switch-based lookups below would then throw
   * NullPointerException, so they need a manager to be set up first.
   */
  static OLUssoPlatformType getCurrentPlatform() {
    return OLAuthenticationManager.getInstance() != null
        ? OLAuthenticationManager.getInstance().getPlatform()
        : null;
  }

  /**
   * Preprod and integration each share one OTP host across their com and ofr variants; both
   * production types fall to the default.
   */
  static String getOtpUri() {
    switch (getCurrentPlatform()) {
      case PREPROD_COM_PLATFORM:
      case PREPROD_OFR_PLATFORM:
        return "https://eui-rec.operator-fr.example/";
      case INTEG_COM_PLATFORM:
      case INTEG_OFR_PLATFORM:
        return "https://eui-natnext.operator-fr.example/";
      default: // PROD_OFR_PLATFORM & PROD_COM_PLATFORM
      return "https://eui.operator-fr.example/";
    }
  }

  static String getUssoUri() {
    switch (getCurrentPlatform()) {
      case PREPROD_COM_PLATFORM:
        return "https://ssl-tb1n.operator-com.example/";
      case PREPROD_OFR_PLATFORM:
        return "https://ssl-tb1n.operator-fr.example/";
      case INTEG_COM_PLATFORM:
        return "https://tb2n1.operator-com.example/";
      case INTEG_OFR_PLATFORM:
        return "https://pprod.mdsp.rec.operator-fr.example/";
      case PROD_COM_PLATFORM:
        return "https://sso.operator-com.example/";
      default: // PROD_OFR_PLATFORM
        return "https://sso.operator-fr.example/";
    }
  }

  /**
   * Makes the same per-platform choice as getUssoUri, but over plain http.
   */
  static String getUssoImplicitUri() {
    switch (getCurrentPlatform()) {
      case PREPROD_COM_PLATFORM:

        return "http://tb1n.operator-com.example/";
      case PREPROD_OFR_PLATFORM:
        return "http://tb1n.operator-fr.example/";
      case INTEG_COM_PLATFORM:
        return "http://tb2n1.operator-com.example/";
      case INTEG_OFR_PLATFORM:
        return "http://pprod.mdsp.rec.operator-fr.example/";
      case PROD_COM_PLATFORM:
        return "http://sso.operator-com.example/";
      default: // PROD_OFR_PLATFORM
      return "http://sso.operator-fr.example/";
    }
  }

  static String getWassupCookieName() {
    return "wassup";
  }

  /**
   * The domain depends only on the com or ofr family; all three com platforms share one value.
   */
  static String getWassupCookieDomain() {
    switch (getCurrentPlatform()) {
      case PREPROD_COM_PLATFORM:
      case INTEG_COM_PLATFORM:
      case PROD_COM_PLATFORM:
        return ".operator-com.example";
      default: // PROD_OFR_PLATFORM & PREPROD_OFR_PLATFORM & INTEG_OFR_PLATFORM
        return ".operator-fr.example";
    }
  }

  static String getWassupCookiePath() {
    return "/";
  }
}
