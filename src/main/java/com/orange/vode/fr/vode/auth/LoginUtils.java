/*
 * Starts and ends sessions with the authentication manager singleton. It also keeps the signed-in
 * identity as a single serialized object in the private file "wt.dat". login picks email or MSISDN
 * parameters from the form of the login. autoLogin first tries the stored identity, and without
 * one it tries an implicit method chosen by network state. logout, saveIdentity and
 * updateStoredCookie keep the file in step with the manager, so a later autoLogin only reuses what
 * was saved.
 */
package com.orange.vode.fr.vode.auth;

import android.content.Context;

import com.android.toolbox.Logger;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLUssoCookieCollectiveImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.manager.OLUssoCookieWithIdentityParameters;
import com.orange.authentication.manager.OLUssoCookieWithMsisdnPasswordParameters;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LoginUtils {

    // Returns 0 when login started, 7 for an empty login, 5 for an empty password, 4 for an unusable login
    public static int login(String login, String password, boolean keepConnected, Context context ) {

        // The checks run in order, so a login and password that are both empty return 7, and the
        // email test wins over the MSISDN test.
        if (login == null || login.length() == 0) {
            return 7;
        } else if (password == null || password.length() == 0) {
            return 5;
        } else if (OLAuthenticationTools.isEmail(login)) {
            Logger.verbose("TRACKAUTHENT / login is an email. Tries to log in. Keep : " + keepConnected);
            OLUssoCookieWithEmailPasswordParameters ussoParameters = new OLUssoCookieWithEmailPasswordParameters(login,
                                                                                                                  password,
                                                                                                                  keepConnected,
                                                                                                                  "VOD-EW");


            OLAuthenticationManager.getInstance().initialize(context, ussoParameters);
            // 0 only means initialize was called with these parameters; this method does not wait
            // for the outcome.
            return 0;
        } else if (OLAuthenticationTools.isMsisdn(login)) {
            Logger.verbose("TRACKAUTHENT / login is an msisdn. Tries to log in. Keep : " + keepConnected);
            OLUssoCookieWithMsisdnPasswordParameters ussoParameters = null;
            try {
                ussoParameters = new OLUssoCookieWithMsisdnPasswordParameters(login, password, keepConnected, "VOD-EW");
            } catch (IllegalArgumentException e) {
                return 4;
            }
            OLAuthenticationManager.getInstance().initialize(context, ussoParameters);

            return 0;
        } else {
            Logger.error("Bad login. Cannot guess wether it is an msisdn or wether it is an email");
            return 4;
        }

    }

    /**
     * Returns the stored identity, or null when the file is missing or unreadable or holds another
     * type. ClassNotFoundException is printed, while IOException is swallowed. The method is
     * static synchronized, so concurrent loads take turns on the LoginUtils class.
     */
    public synchronized static OLUssoCookieIdentity loadIdentity(Context context) {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput("wt.dat");
            ObjectInputStream inputTria = new ObjectInputStream(inputStream);
            Object obj = inputTria.readObject();
            // Closing the object stream also closes the file stream. The finally block still
            // closes the file stream when readObject threw before this line.
            inputTria.close();

            if (obj != null && obj instanceof OLUssoCookieIdentity) {
                return (OLUssoCookieIdentity) obj;
            }
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * context is not used, and id must be non-null.
     */
    public static String extractCookie(OLUssoCookieIdentity id, Context context) {

        return id.getWassupCookie();
    }

    public static void shutdown2() {
        OLAuthenticationManager.getInstance().shutdown();
    }

    /**
     * Sets the platform from VodeUrls.defaultPlatform and registers the listener on the manager.
     */
    public static void initAuthentication(OLAuthenticationListener listener) {
        OLAuthenticationManager.getInstance().setPlatform(VodeUrls.defaultPlatform);
        OLAuthenticationManager.getInstance().addListener(listener);
    }

    /**
     * The order matters: manager identities are deleted and the manager shut down, then "wt.dat"
     * is removed so a later autoLogin finds no stored identity, and only then is the account
     * cleared.
     */
    public static void logout(Account account, Context context) {
        Logger.error("Log out");
        OLAuthenticationManager.getInstance().deleteAllIdentities(context);
        shutdown2();
        context.deleteFile("wt.dat");
        account.clear();
    }

    /**
     * Only the cookie value of the stored identity changes, and the identity is rewritten. Without
     * a stored identity, nothing is written.
     */
    public static void updateStoredCookie(String cookieValue, Context context) {
        OLUssoCookieIdentity id = loadIdentity(context);
        if (id != null) {
            id.setCookieValueOnly(cookieValue);
            saveIdentity(context, id);
        }

    }

    /**
     * connexionPage is passed only to the two implicit methods. When updateNetworkState returns
     * neither NETWORK_WIFI nor NETWORK_CONNECTED and no identity is stored, no authentication is
     * started.
     */
    public static void autoLogin(boolean connexionPage, Context context) {
        Logger.verbose("Checking stored cookie");
        OLUssoCookieIdentity id = loadIdentity(context);
        if (id != null) {
            Logger.verbose("Found cookie. Checking authentication with cookie");
            Logger.verbose("trying with this identity: " + id.getEmail() + " " + id.getMsisdn());
            OLUssoCookieWithIdentityParameters ussoParameters = new OLUssoCookieWithIdentityParameters(id, "VOD-EW");
            OLAuthenticationManager.getInstance().initialize(context, ussoParameters);
        } else {
            Logger.verbose("No cookie found. Tries implicit connection");
            int network = SessionManager.getInstance().updateNetworkState();
            Logger.verbose("Tries implicit connection with LKU generation");
            if (network == SessionManager.NETWORK_WIFI) {
                Logger.verbose("WIFI is on. Tries Collective implicit method");
                OLUssoCookieCollectiveImplicitParameters ussoParameters = new OLUssoCookieCollectiveImplicitParameters("VOD-EW",connexionPage);
                OLAuthenticationManager.getInstance().initialize(context, ussoParameters);
            } else if (network == SessionManager.NETWORK_CONNECTED) {
                Logger.verbose("WIFI is off. Tries 3G implicit method");
                OLUssoCookieMobileImplicitParameters ussoParameters = new OLUssoCookieMobileImplicitParameters("VOD-EW",connexionPage);
                OLAuthenticationManager.getInstance().initialize(context, ussoParameters);
            }
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier file content. The method returns true only when
     * writeObject and close both succeed; an IOException is printed and gives false.
     */
    public static boolean saveIdentity(Context context, OLUssoCookieIdentity id) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput("wt.dat", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(id);

            oos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Returns null without a stored identity; otherwise it reads the file a second time and
     * returns that identity's cookie.
     */
    public static String loadStoredCookie(Context c) {
        return loadIdentity(c) != null ? loadIdentity(c).getWassupCookie() : null;
    }
}
