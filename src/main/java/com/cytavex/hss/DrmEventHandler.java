/*
 * Drives Widevine license retrieval for an HSSPlayer. MediaDrm events start key or provisioning
 * requests, which are posted through the shared Downloader and remembered by request id until
 * their callback arrives. A provisioning response is installed and then followed by a key request
 * marked as a retry. A key response is installed, its key status is checked and the expiry time is
 * derived from it. The key and provisioning outcomes end with notifyAll on player.drmLock so
 * threads waiting on the license can go on; a failed first key attempt also stops the player and
 * reports error 258.
 */
package com.cytavex.hss;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.os.Build;

import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ResponseListener;

import org.apache.http.Header;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class DrmEventHandler implements MediaDrm.OnEventListener, ResponseListener {

	final HSSPlayer player;

	private Downloader requestManager = null;
	// pending requests, keyed by request id
	private HashMap keyRequests = new HashMap();
	/**
	 * Provision entries hold {drm, session, initData} and key entries hold {drm, session, Boolean
	 * retrying}, so index 2 has a different type in each map.
	 */
	private HashMap provisionRequests = new HashMap();

	public DrmEventHandler(HSSPlayer player)
	{		
		this.player = player;		
		// The Downloader is a shared instance, so this listener gets callbacks for every request
		// it carries; ids found in neither map are ignored.
		requestManager = Downloader.getInstance();
		requestManager.addListener(this);
	}

	private void launchProvisionRequest(MediaDrm drm, byte[] session, byte[] initData) {		
		try {
			HSSLogger.debug("HSSPlayer", "launch provision request");
			// The Widevine-specific URL wins over the general license URL; with neither, the
			// license state is reset and waiters are released without sending any request.
			String licenseUrl = player.widevineLicenseUrl != null ? player.widevineLicenseUrl : player.licenseUrl;
			if (licenseUrl == null) {
				HSSLogger.error("HSSPlayer", "Widevine license url required, but none provided");
				player.resetLicenseState();
				synchronized (player.drmLock) {
					player.drmLock.notifyAll();
				}
				return;
			}

			MediaDrm.ProvisionRequest provisionRequest = drm.getProvisionRequest();

			if (player.infoListener != null) {
				player.infoListener.onInfo(null, 256, 0);
			}

			// Enqueue and put run under the map's lock, so a callback on another thread that
			// removes this id has to wait until the entry exists.
			synchronized (provisionRequests) {
				int id = requestManager.enqueue("provision_request", licenseUrl, 1, provisionRequest.getData());
				provisionRequests.put(id, new Object[] { drm, session, initData } );
			}

		} catch (Exception e) {
			// Any failure while building or posting the request resets license state and wakes
			// waiters instead of propagating.
			e.printStackTrace();
			player.resetLicenseState();
			synchronized (player.drmLock) {
				player.drmLock.notifyAll();
			}			
		}		
	}


	@Override
	public final void onRequestError(int requestId, DownloadError result, String message, byte[] data, Header[] headers) {
		// Key requests are looked up first; only an id not found there is checked against pending
		// provisioning requests.
		Object[] data1 = null;
		synchronized (keyRequests) {
			data1 = (Object[]) keyRequests.remove(Integer.valueOf(requestId));
		}
		if(data1!=null)
		{
			player.updateLicenseState();				
			try {
				synchronized(player.drmLock) {
					player.drmLock.notifyAll();
				}
			} catch (Exception e) {
			}

			// Index 2 is the retry flag: only a failed first attempt stops playback and reports
			// 258, because a retry follows provisioning.
			if (!(Boolean) data1[2]) {
				player.stop();
				if (player.errorListener != null) {
					player.errorListener.onError(null, 258, 0);
				}
			}
		} else {
			synchronized (provisionRequests) {
				data1 = (Object[])provisionRequests.remove(Integer.valueOf(requestId));
			}
			if(data1==null)
				return;
			
			player.resetLicenseState();
			try {
				synchronized (player.drmLock) {
					player.drmLock.notifyAll();
				}
			} catch (Exception e) {}
		}
	}

	@Override
	public final void onRequestStarted(int requestId, String message) 
	{

	}

	@Override
	public final void onRequestComplete(int requestId, byte[] data, String url, Header[] headers) {

		Object[] drmRequest;
		synchronized (keyRequests){
			drmRequest = (Object[])keyRequests.remove(requestId);
		}
		if (drmRequest != null) {
			MediaDrm drm = (MediaDrm) drmRequest[0];
						
			try {
				HSSLogger.debug("HSSPlayer", "will store key for widevine");
				// Index 1 is the session the key request was made for; the server reply is passed
				// to MediaDrm as received.
				drm.provideKeyResponse((byte[]) drmRequest[1], data);

				if (player.infoListener != null) {
					player.infoListener.onInfo(null, 515, 0);
				}

				// The key status is read after the keys are installed; a PlayAllowed of false, in
				// any letter case, counts as no license even though the response was accepted.
				HashMap<String, String> keyStatus = (HashMap<String, String>) drm.queryKeyStatus((byte[]) drmRequest[1]);
				String remainingDuration = keyStatus.get("PlaybackDurationRemaining");
				String playAllowed = keyStatus.get("PlayAllowed");
				if (playAllowed != null) {
					if (playAllowed.equalsIgnoreCase("false")) {
						if (player.infoListener != null) {
							player.infoListener.onInfo(null, 513, 0);
						}

						player.updateLicenseState();

						if (!(Boolean) drmRequest[2]) {
							HSSLogger.warn("HSSPlayer", "no valid license, reset player");
							player.stop();
							if (player.errorListener != null) {
								player.errorListener.onError(null, 258, 0);
							}
						}
						return;
					}
				}

				if (remainingDuration != null) {
					try {
						HSSLogger.debug("HSSPlayer", "widevine remaining: " + remainingDuration);
						// PlaybackDurationRemaining is in seconds: "3600" gives expirationTime =
						// now + 3,600,000 ms, "0" or less gives -1, and text that parseInt rejects
						// reports 514 with -1 and leaves expirationTime unchanged.
						long licenseDuration = Integer.parseInt(remainingDuration);						
						if (licenseDuration <= 0) {
							player.expirationTime =  -1; 
						} else {
							player.expirationTime = System.currentTimeMillis() + (licenseDuration  * 1000);
						}
						if (player.infoListener != null) {
							player.infoListener.onInfo(null, 514, (int) player.expirationTime);
						}
					} catch (Exception e) {
						if (player.infoListener != null) {
							player.infoListener.onInfo(null, 514, -1);
						}
					}
				} else {
					HSSLogger.debug("HSSPlayer", "no remaining duration available, always valid");
					if (player.infoListener != null) {
						player.infoListener.onInfo(null, 514, -1);
					}
				}
			} catch (Exception e) {
				// A rejected response or a failed status query is handled the same way as a
				// PlayAllowed of false.
				if (player.infoListener != null) {
					player.infoListener.onInfo(null, 513, 0);
				}

				player.updateLicenseState();

				if (!(Boolean) drmRequest[2]) {
					player.stop();
					if (player.errorListener != null) {
						player.errorListener.onError(null, 258, 0);
					}
				}

				e.printStackTrace();
			} finally {
				// Waiters are released on every path of a key response, including the early return
				// for PlayAllowed false.
				try {
					synchronized(player.drmLock){
						player.drmLock.notifyAll();
					}
				} catch (Exception e) {				
				}
			}
		} else {
			synchronized (provisionRequests) {
				drmRequest = (Object[])provisionRequests.remove(requestId);
			}
			if (drmRequest != null) {
				MediaDrm drm = (MediaDrm) drmRequest[0];
				byte[] session = (byte[]) drmRequest[1];
				byte[] initData = (byte[]) drmRequest[2];
				try {
					HSSLogger.debug("HSSPlayer", "will store provision certificate for widevine");
					// The device is provisioned first, then the key request that hit
					// NotProvisionedException is sent again with retrying true, so its failure
					// will not stop the player.
					drm.provideProvisionResponse(data);
					this.launchKeyRequest(drm, session, initData, true);
				} catch (Exception e) {
					e.printStackTrace();
					player.resetLicenseState();
					try {
						synchronized (player.drmLock) {
							player.drmLock.notifyAll();
						}
					} catch (Exception e1) {}
				}
			}
		}
	}
	
	public void launchKeyRequest(MediaDrm drm, byte[] session, byte[] initData, boolean retrying) {		
		try {
			HSSLogger.debug("HSSPlayer", "launch key request, data size is " + (initData == null ? "null" : initData.length));
			String licenseUrl = player.widevineLicenseUrl != null ? player.widevineLicenseUrl : player.licenseUrl;
			if (licenseUrl == null) {
				HSSLogger.error("HSSPlayer", "Widevine license url required, but none provided");
				player.updateLicenseState();
				synchronized (player.drmLock) {
					player.drmLock.notifyAll();
				}
				return;
			}
			// The request is always for streaming keys for video/avc with no optional parameters;
			// a NotProvisionedException here leads to provisioning.
			MediaDrm.KeyRequest keyRequest = drm.getKeyRequest(session, initData, "video/avc", MediaDrm.KEY_TYPE_STREAMING, null);
			if (player.infoListener != null) {
				player.infoListener.onInfo(null, 512, 0);
			}
			synchronized (keyRequests) {
				int id = requestManager.enqueue("key_request", licenseUrl, 1, keyRequest.getData());
				keyRequests.put(id, new Object[] { drm, session, retrying } );
			}
		} catch (NotProvisionedException e) {
			// player.widevineError decides whether provisioning is tried; when it is set, waiters
			// are released without updating the license state.
			if (!player.widevineError) {
				e.printStackTrace();
				HSSLogger.warn("HSSPlayer", "need to provision device before retrieving keys");
				launchProvisionRequest(drm, session, initData);
			} else {
				e.printStackTrace();
				HSSLogger.error("HSSPlayer", "could not provision device");				
				synchronized (player.drmLock) {
					player.drmLock.notifyAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			HSSLogger.error("HSSPlayer", "could not request license");

			player.updateLicenseState();
			synchronized (player.drmLock) {
				player.drmLock.notifyAll();
			}

			// As with server errors, only a first attempt stops playback.
			if (!retrying) {
				player.stop();
				if (player.errorListener != null) {
					player.errorListener.onError(null, 258, 0);
				}
			}
		}
	}

	@Override
	public final void onEvent(MediaDrm drm, byte[] session, int event, int extra, byte[] data) {
		HSSLogger.debug("HSSPlayer", "MediaDrm event: " + event);
		switch (event) {
		// Provision and key events start the request chains; key expiry stops playback at once,
		// and vendor-defined or unknown events are ignored.
		case MediaDrm.EVENT_PROVISION_REQUIRED:
			launchProvisionRequest(drm, session, data);
			break;
		case MediaDrm.EVENT_KEY_REQUIRED:
			launchKeyRequest(drm, session, data, false);
			break;
		case MediaDrm.EVENT_KEY_EXPIRED:
			player.stop();
			if (player.errorListener != null) {
				player.errorListener.onError(null, 258, 0);
			}
			break;
		case MediaDrm.EVENT_VENDOR_DEFINED:
		default:
			//unsupported
		}		
	}
}
