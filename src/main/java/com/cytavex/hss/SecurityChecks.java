/*
 * Environment checks run on a Context: isSuperuserPresent looks for installed superuser packages
 * and su binaries, and hasDebugSignature tests whether any of the app's signing certificates has
 * the standard Android debug subject. Both return plain booleans and keep no state.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

final class SecurityChecks {

	private static Process shellProcess = null;
	private static boolean rootCached = false;
	private static boolean signatureCached = false;

	/**
	 * X500Principal equality compares canonical names, so differences in spacing or case in the
	 * subject still match.
	 */
	private static final X500Principal DEBUG_CERT_PRINCIPAL = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * Nested fallbacks try two package names, then three file paths, in order. It returns false
	 * only when all five lookups fail, and true as soon as one succeeds.
	 */
	public synchronized static boolean isSuperuserPresent(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				context.getPackageManager().getApplicationInfo("eu.chainfire.supersu", 0);
			} catch (PackageManager.NameNotFoundException e1) {
				if (!new File("/system/app/Superuser.apk").exists()) {
					if (!new File("/system/xbin/su").exists()) {
						if (!new File("/system/bin/su").exists()) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Parses each signature as a DER-encoded X.509 certificate and stops at the first debug
	 * subject. A lookup or parse failure leaves the last computed value, which is false if nothing
	 * matched before it.
	 */
	public static boolean hasDebugSignature(Context context) {
		boolean hasCert = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			Signature[] appCerts = packageInfo.signatures;
			for (int i = 0; i < appCerts.length; i++) {
				byte[] cert = appCerts[i].toByteArray();
				ByteArrayInputStream derInputStream = new ByteArrayInputStream(cert);
				X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(derInputStream);

				hasCert = x509Cert.getSubjectX500Principal().equals(DEBUG_CERT_PRINCIPAL);
				if (hasCert == true) {
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException | CertificateException e) {
		}

		return hasCert;
	}
}
