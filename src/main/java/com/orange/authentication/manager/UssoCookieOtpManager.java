/*
 * Performs a two-step OTP authentication against a form-posted endpoint. With no OTP in the
 * parameters, it requests a code and moves to WAIT_FOR_OTP. setOtp then stores the code and
 * restarts the flow, which posts to the Verify path, fills the current identity from the JSON
 * reply and adds a wassup cookie. Each request carries a timestamp and an MD5 signature, and a
 * non-success status maps known error codes to specific exceptions.
 */
package com.orange.authentication.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.orange.authentication.tools.ByteTools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class UssoCookieOtpManager extends UssoCookieManager {
  UssoCookieOtpManager(final Context context, OLUssoCookieWithOtpParameters pParameters) {
    super(context, pParameters);
  }

  /**
   * Reads a required string field and turns the literal UNAVAILABLE into an empty string; a
   * missing key still throws JSONException.
   */
  private String getJsonStringIfAvailable(final JSONObject jsonObject, final String key)
      throws JSONException {
    final String result = jsonObject.getString(key);
    if (TextUtils.equals(result, "UNAVAILABLE")) {
      return "";
    } else {
      return result;
    }
  }

  @Override
  @SneakyThrows
  @SuppressLint("DefaultLocale")
  void asyncAuthentication() {
    HttpEntity responseEntity = null;
    final String msisdn = getParameters().get("PARAMETER_MSISDN", "");
    final String otp = getParameters().get("PARAMETER_OTP", null);
    final String serviceId = getParameters().get("SERVICE_ID", "");
    // The signed text is built in a fixed order: key-service-msisdn-, then code- when a code is
    // present, then the time. With key K, service S, msisdn M, code 1234 and time 123, the hashed
    // text is K-S-M-1234-123.
    String toBeHashed =
        getParameters().get("PARAMETER_SHARED_KEY", "")
            + "-"
            + serviceId
            + "-"
            + msisdn
            + "-";
    final String uriVal = getParameters().get("URI", "");
    Uri.Builder uriBuilder = null;
    // Uses the URI parameter when it is set, otherwise the platform OTP host; a non-null code adds
    // the Verify segment to the path.
    if (TextUtils.isEmpty(uriVal)) {
      uriBuilder = Uri.parse(UssoPlatform.getOtpUri()).buildUpon();
    } else {
      uriBuilder = Uri.parse(uriVal).buildUpon();
    }
    uriBuilder.appendEncodedPath("otp/bin/otp.cgi/");
    if (otp != null) {
      uriBuilder.appendEncodedPath("Verify/");
    }
    Uri uri = uriBuilder.build();

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
    nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));
    nameValuePairs.add(new BasicNameValuePair("service", serviceId));
    if (otp != null) {
      nameValuePairs.add(new BasicNameValuePair("code", otp));
      toBeHashed += otp + "-";
    }
    // The same millisecond timestamp goes into both the form field t and the signed text, so the
    // two always match.
    final String time = Long.toString(Calendar.getInstance().getTimeInMillis());
    toBeHashed += time;
    nameValuePairs.add(new BasicNameValuePair("t", time));
    // Hex-encodes the MD5 digest of the platform-default bytes, then lowercases it.
    final String signature =
        ByteTools.toHex(MessageDigest.getInstance("MD5").digest(toBeHashed.getBytes()))
            .toLowerCase();
    nameValuePairs.add(new BasicNameValuePair("signature", signature));
    // If the thread was interrupted, nothing is sent, the entity stays null and the method ends
    // with the Invalid OTP response exception.
    if (!Thread.currentThread().isInterrupted()) {
      final HttpPost httpPost = new HttpPost(uri.toString());
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse httpResponse = getAbstractHttpClient().execute(httpPost);
      // Any status other than 200 throws OLUssoCookieHttpException carrying the response.
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        responseEntity = httpResponse.getEntity();
      } else {
        throw new OLUssoCookieHttpException(httpResponse);
      }
    }

    if (responseEntity != null) {
      JSONObject jsonObject = new JSONObject(EntityUtils.toString(responseEntity));
      int status = jsonObject.getInt("status");
      String error = jsonObject.optString("error", "");
      // A status of 1 is success for both steps: a code request only changes the state, while a
      // verification fills in the identity.
      if (status == 1) {
        if (otp == null) {
          setState(OLAuthenticationState.WAIT_FOR_OTP, null);
        } else {
          final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) getCurrentIdentity();

          identity.setFirstName(getJsonStringIfAvailable(jsonObject, "ufn"));
          identity.setLastName(getJsonStringIfAvailable(jsonObject, "uln"));
          // uit, uid and spr skip the UNAVAILABLE handling, so a missing key, or a non-integer uit
          // or spr, throws.
          identity.setUserIdentityType(jsonObject.getInt("uit"));
          identity.setUserId(jsonObject.getString("uid"));
          identity.setUserHierarchicalLevel(getJsonStringIfAvailable(jsonObject, "uip"));
          identity.setUserGivenLogin(msisdn);
          identity.setEmail(getJsonStringIfAvailable(jsonObject, "ulo"));
          identity.setMsisdn(getJsonStringIfAvailable(jsonObject, "msisdn"));
          identity.setDisplayName(getJsonStringIfAvailable(jsonObject, "dsn"));
          identity.setMco(getJsonStringIfAvailable(jsonObject, "mco"));
          identity.setUserLanguage(getJsonStringIfAvailable(jsonObject, "lang"));
          identity.setProductsSubscribtion(jsonObject.getInt("spr"));
          identity.setCommercialSegment(getJsonStringIfAvailable(jsonObject, "usc"));
          identity.setUidpm(getJsonStringIfAvailable(jsonObject, "uidpm"));
          final String ucs = getJsonStringIfAvailable(jsonObject, "ucs");
          if (!TextUtils.isEmpty(ucs)) {
            identity.setConvergenceStatus(
                OLUssoConvergenceStatusState.valueOf(Integer.parseInt(ucs)));
          }

          identity.setOrigin(OLIdentityOrigin.OTP);

          // cooses is split on semicolons: the first part becomes the cookie value and, only when
          // there are exactly two parts, the text after the equals sign in the second part is
          // parsed as the expiry. With no cooses, the array is a single empty string, so the
          // cookie gets an empty value and no expiry.
          final String cooseVal = jsonObject.optString("cooses", "");
          final String[] coosesArray = cooseVal.split(";");
          Date expirationDate = null;
          if (coosesArray.length == 2) {
            expirationDate = DateUtils.parseDate(coosesArray[1].split("=")[1]);
          }

          manageTags(identity);
          manageMerge(identity);
          addCookie(getNewWassupCookie(coosesArray[0], expirationDate, getUriDomain(uri)));
        }

        super.asyncAuthentication();
      } else {
        // Unrecognised error codes, including an empty one, surface as OLStateChangedException
        // carrying the error text.
        if (error.equals("ERR_MISSING_MSISDN") || error.equals("ERR_UNKNOWN_MSISDN")) {
          throw new OLUssoCookieOtpInvalidMsisdnException();
        } else if (error.equals("ERR_BLACKLISTED")) {
          throw new OLUssoCookieOtpBlackListedMsisdnException();
        } else if (error.equals("ERR_CODE_EXPIRED")) {
          throw new OLUssoCookieOtpExpiredCodeException();
        } else if (error.equals("ERR_MISSING_CODE") || error.equals("ERR_INVALID_CODE")) {
          throw new OLUssoCookieOtpInvalidCodeException();
        } else {
          throw new OLStateChangedException(error);
        }
      }
    } else {
      throw new OLStateChangedException("Invalid OTP response");
    }
  }

  @Override
  public boolean setOtp(String otp) {
    // Accepts a code only in WAIT_FOR_OTP; otherwise it returns false and leaves the parameters
    // and state untouched. On acceptance, it stores the code and starts a new run, which now takes
    // the Verify path.
    final boolean res = getState() == OLAuthenticationState.WAIT_FOR_OTP;

    if (res) {
      ((OLUssoCookieWithOtpParameters) getParameters()).setOtp(otp);
      startAsyncAuthentication();
    }

    return res;
  }
}
