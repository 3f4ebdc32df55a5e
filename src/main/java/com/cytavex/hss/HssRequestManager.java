/*
 * Runs requests to a remote service one at a time through the shared Downloader. Callers queue
 * PendingRequest2 entries, and a Handler loop (dispatchNext) checks security and device readiness.
 * When the nonce or hostname is missing it first sends a connect request, then sends the queue
 * head with a transformed, signed body. Replies arrive through the ResponseListener callbacks and
 * are matched on the low 32 bits of currentRequestId. Their headers update the nonce, clock,
 * identity and status flags. Accepted replies are polled from the queue and given to
 * ChunkListeners; after three errors every queued request is failed through onPartReceived.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cytavex.hss.error.RequestType;
import com.cytavex.hss.error.Token;
import com.cytavex.hss.exceptions.DownloadException;
import com.cytavex.hss.listener.ChunkListener;
import com.cytavex.hss.utils.Base64Utils;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.cytavex.tools.security.CryptoManager;

import org.apache.http.Header;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.SAXParserFactory;

/**
 * Single shared instance created through init; sendRequest and sendQueuedRequest both check
 * hasPendingRequest, so at most one request is in flight with the transport.
 */
public class HssRequestManager  implements ResponseListener {
	
	/**
	 * Next caller-visible id; enqueueRequest returns the current value and then increments it, so
	 * ids start at 0 and are independent of transport ids.
	 */
	private int requestCounter = 0;
	/**
	 * -1 means nothing is in flight; otherwise the transport id sits in the low 32 bits, with
	 * marker bits above it set by sendRequest and sendQueuedRequest.
	 */
	private long currentRequestId = -1;
	/**
	 * The head entry stays queued while it is being sent and is polled only when its reply is
	 * accepted, so a retry resends the same request.
	 */
	private LinkedBlockingQueue requestQueue = null;
	private HashMap listeners = new HashMap();
	protected HSSAuthentManager authentManager = null;
	private Downloader transport = null;
	private RequestBuilder requestBuilder = null;
	private HSSAgent agent = null;
	/**
	 * Counts failures since the last success; once it reaches 3, processQueue or sendQueuedRequest
	 * fails every queued request with lastResult and resets it.
	 */
	private int errorCount = 0;
	private RequestSpec lastResult = null;
	/**
	 * Set by status bit 30; the next queued reply is then discarded and the head request resent
	 * after 500 ms.
	 */
	private boolean needsRetry = false;
	private boolean needsUpdate = false;
	private boolean activationRequired = false;
	private boolean firstTime = true;
	private int unusedCount = 0;
	private String statusText = null;
	private List pendingList = null;
	protected HashMap customs = null;
	protected String hostname = null;
	/**
	 * When non-null with sequence 1, dispatchNext fails the queue instead of sending; any non-null
	 * value also bypasses the retry branch in onRequestComplete.
	 */
	private Token updateState = null;
	/**
	 * Fresh timestamp for each request that keys the body transform and signature; the same value
	 * decodes the reply, which works because only one request is outstanding.
	 */
	private String salt = null;
	
	private SecurityManager securityManager = null;
	private ServerClock clock = ServerClock.getInstance();
	private PersistentCookieManager connectionHelper = null;
	
	/**
	 * Number of times dispatchNext has deferred while the security manager is starting.
	 */
	private int securityWaitCount = 0;
	private boolean enabled = true;
	
	/**
	 * Built during construction, so dispatch runs on the looper of the thread that creates the
	 * manager.
	 */
	private Handler handler = new RequestHandler(this);
	
	protected static HssRequestManager sInstance = null;
	
	
	protected HssRequestManager(HSSAgent agent){
		
		this.authentManager = HSSAuthentManager.getInstance();
		this.securityManager = SecurityManager.getInstance();
		this.transport = Downloader.getInstance();
		// Every transport callback reaches this object; the callbacks ignore ids other than the
		// current one.
		this.transport.addListener(this);
	
		this.requestBuilder = new RequestBuilder();
		this.requestQueue = new LinkedBlockingQueue();
		this.connectionHelper = new PersistentCookieManager(agent.getContext(), agent.getParams().retryCount);
		this.agent = agent;
		
		// Runs last because it may call authentManager.clearNonce, which must already be assigned.
		loadPreferences();
	}
	
	static HssRequestManager getInstance(){
		return  sInstance;
	}
	
	/**
	 * Only the first call builds the instance, and later agents are ignored; getInstance returns
	 * null until this has run.
	 */
	static void init(HSSAgent agent) {
		if ( sInstance == null ) sInstance = new HssRequestManager(agent);
	}

	private boolean parseHostname(byte[] contentData) {
		try{
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(contentData)));
			String currentLine = null;
			boolean found = false;
			// Stops at the first empty line or at the end of the data, so only the leading header
			// block is scanned.
			while( !TextUtils.isEmpty(currentLine = bufReader.readLine())){
				
				int index = currentLine.indexOf(':');
				// The value starts two characters after the colon, skipping the colon and one
				// space; the length check needs at least one value character, so "Hostname: h1"
				// yields h1 while "Hostname:" is skipped.
				if (index >= 0 && index + 2 < currentLine.length()) {
					String htag = currentLine.substring(0, index);
					String htagval = currentLine.substring(index + 2);
					if (htag.equalsIgnoreCase("Hostname") && htagval != null && htagval.length() > 0) {
						this.hostname = htagval;
						found = true;
						Log.d("HSSRequestManager", "Found hostname : "+this.hostname);
						break;
					}
				}
			}
			return found;
		}
		catch(Exception e){
			// Any read failure, including a null array, reports that no hostname was found.
			return false;
		}
	}

	
	/**
	 * getSignedDeviceId may throw DownloadException, which callers turn into a type 7 failure for
	 * the whole queue.
	 */
	private void addStandardHeaders(HashMap headers) throws DownloadException{
		// Language and country are joined by an underscore, so en and US give en_US.
		headers.put("X-Lgy-Hss-Lang", Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry());
		headers.put("Accept-Encoding", "gzip;q=1.0, identity; q=0.5, *;q=0.2");
		headers.put("X-Lgy-Hss-A", authentManager.getSignedDeviceId() );
		headers.put("X-Lgy-Hss-Aid", HSSAuthentManager.getAppId());
		headers.put("X-Lgy-Hss-Service-Id",  HSSAgent.getServiceId());
		headers.put("X-Lgy-Hss-Sdk-Version",  "4.8.18(873b24f)");
		// A new salt for each request; the body transform, the signature and the later reply
		// decode all read this field, so it must be set before them.
		this.salt = HSSAuthentManager.getTimestamp();
		headers.put("X-Lgy-Hss-Salt",  salt);
	}

	private void postImmediate() {
		// Message 228400 makes RequestHandler call dispatchNext.
		this.handler.sendEmptyMessage(228400);
	}
	
	private void postDelayed() {
		// Drops any pending dispatch, so repeated calls collapse into one run 500 ms later.
		handler.removeMessages(228400);
		handler.sendEmptyMessageDelayed(228400, 500);
	}
	
	private synchronized boolean hasPendingRequest(){
		return this.currentRequestId != -1;
	}
	
	private synchronized boolean hasQueuedRequests(){
		return !this.requestQueue.isEmpty();
	}
	
	public synchronized int enqueueRequest(String type, String url, byte[] content, HashMap headers){
		return enqueueRequest(type, url, content, headers, null, null);
	}
	
	public synchronized int enqueueRequest(String type, String url, byte[] content, HashMap headers, HashMap requestParams, String baseUrl){
		return enqueueRequest(type, url, content, headers, requestParams, baseUrl, 0);
	}
	
	/**
	 * Queues the request and triggers a dispatch; the returned id is the one later passed to
	 * listener callbacks.
	 */
	public synchronized int enqueueRequest(String type, String url, byte[] content, HashMap headers, HashMap requestParams, String baseUrl, int flags){
		PendingRequest2 request = new PendingRequest2(requestCounter, type, url, content, requestParams, baseUrl, headers, flags);
		
		try {
			this.requestQueue.put(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Old failures are cleared only when nothing is in flight; otherwise the running count is
		// kept.
		if(!hasPendingRequest()){
			resetErrorCount();
		}
		postImmediate();
		
		return this.requestCounter++;
	}
	
	
	
	// bit 31 marks a blocking status, bits 30/29/28 raise flags, the low 16 bits hold the status code
	protected RequestSpec parseStatusFlags(long flags){
		// Example: 0x80000012 has bit 31 set and bits 30 and 29 clear, so every queued request
		// fails with type 4, code 18. Without bit 31, codes 2 and 3 clear the nonce and still
		// yield type 4 with that code. Code 0 without bit 28 returns null, which callers treat as
		// success.
		RequestSpec ftRes = null;
		
		if(((flags >>> 31) & 0x1) == 1){
			if(((flags >>> 30) & 0x1) == 1){
				ftRes = new RequestSpec(1, 0, null);
				// A blocking status fails every queued request at once and empties the queue.
				notifyListeners(false, ftRes);
				markRetryRequired();
			}
			else if(((flags >>> 29) & 0x1) == 1){
				ftRes = new RequestSpec(2, 0, null);
				notifyListeners(false, ftRes);
				markUpdateRequired();
			}
			else{
				ftRes = new RequestSpec(4, (int)(flags & 0xFFFF), null);
				notifyListeners(false, ftRes);
			}
		}
		else{
			if(((flags >>> 30) & 0x1) == 1){
				markRetryRequired();
			}
			if(((flags >>> 29) & 0x1) == 1){
				markUpdateRequired();
			}
			if(((flags >>> 28) & 0x1) == 1){
				this.markActivationRequired();
				ftRes = new RequestSpec( 5, 0, "activation required" );
			}

			int subId = (int)(flags & 0xFFFF);
			
			switch(subId){
				case 2:
					this.authentManager.clearNonce();
					break;
				case 3:
					this.authentManager.clearNonce();
					break;
				case 6:
					ftRes = new RequestSpec(3, 0, null);
					// 4 is already over the limit of 3, so the next send attempt fails the whole
					// queue, with this result stored as lastResult by the reply handler.
					this.errorCount = 4;
					break;
				case 4:
					ftRes = new RequestSpec(12, 0, null);
					break;
				case 5:
					ftRes = new RequestSpec(12, 1, null);
					break;
				case 7:
					ftRes = new RequestSpec(10, 0, null);
					break;
				case 8:
					ftRes = new RequestSpec(11, 0, null);
					this.errorCount = 4;
					securityManager.logEvent(12, "Server refused the app");
					break;
			}
			// Any nonzero code not mapped above becomes a generic type 4 carrying that code.
			if ( subId != 0 && ftRes == null ) {
				ftRes = new RequestSpec(4, subId, null);
			}
		}
		
		return ftRes;
	}
	
	protected RequestSpec handleConnectResponse(RequestType reqType, byte[] contentData) {
		// Returns null on success and a failure spec otherwise; for type 0 the decoded body must
		// contain a Hostname line.
		RequestSpec ret = null;

		SAXParserFactory.newInstance();
		
		try {
			switch (reqType.type) {
		
				case 0:
					if ( this.parseHostname(contentData)){
						if(firstTime){
							this.firstTime = false;
						}
						// Persists the hostname and the cleared first-time flag so a later launch
						// can reuse them.
						savePreferences();
					}
					else{
						// hostname should not be null
						ret = new RequestSpec(4, 0, "No Hostname received from proxy");
					}
					break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			
			ret = new RequestSpec(6, 0, e.getMessage());
			
			switch(reqType.type)
			{
				// A failed connect drops both the hostname and the nonce, so the next dispatch
				// connects again.
				case 0:
					this.hostname = null;
					this.authentManager.clearNonce();
					break;
			}
		}

		return ret;
	}
	
	protected RequestSpec handleResponseHeaders(Header[] headers, byte[] contentData){
		// Returns parseStatusFlags' result, which is null on success, or type 8 when no status
		// header was read.
		RequestSpec result = null;
		boolean statusFound = false;
		
		try{
			if(headers != null)
			{
				for(Header header : headers)
				{
					if(header.getName().equalsIgnoreCase("X-Lgy-Hss-Nonce")){
						this.authentManager.setNonce(header.getValue());
					}
					else if(header.getName().equalsIgnoreCase("X-Lgy-Hss-Status")){
						// A non-numeric value throws into the catch below before statusFound is
						// set, so type 8 is returned and later headers are not processed.
						long flags = Long.valueOf(header.getValue()).longValue();
						result = parseStatusFlags(flags);	
						statusFound = true;
					}
					else if(header.getName().equalsIgnoreCase("Date")){
						clock.syncTime(header.getValue());
					}
					else if(header.getName().equalsIgnoreCase("X-Lgy-Hss-I")){
						this.authentManager.setIdentity(header.getValue());
					}
					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if ( !statusFound ) {
			result = new RequestSpec(8, -1, "No response status");
		}
		
		return result;
	}
	
	
	protected synchronized HashMap addRequestHeaders(RequestType reqType, HashMap headers) throws DownloadException{
		
		// Adds the standard headers first, which also sets the salt that sendRequest relies on.
		this.addStandardHeaders(headers);
		
		switch(reqType.type){
			case 0:
				headers.put("X-Lgy-Hss-Request", reqType.getTypeName());	
				break;
		}
		
		return headers;
	}
	
	@Override
	public void onRequestError(int requestId, DownloadError error, String message, byte[] data, Header[] headers){
		// The mask strips the marker bits so only the transport id is compared; stale or foreign
		// callbacks fall through.
		if((this.currentRequestId & 0xFFFFFFFFL) == requestId){
			HSSLogger.warn("HSSRequestManager", "new hss request received, but in error :\n");
			byte[] decoded;
			if(data != null){
				// Error bodies are base64 text transformed with the request's salt, like
				// successful replies.
				byte[] raw = Base64Utils.decode(new String(data));
				decoded = HSSAuthentManager.aesCtrTransform(raw, this.salt);
				if(decoded != null){
					try{
						HSSLogger.debug("HSSRequestManager", ""+new String(decoded));
					}
					catch(Exception e){}
				}
			}
			else{
				decoded = null;
			}
			if(headers != null){
				HSSLogger.info("HSSRequestManager", "headers for this request were :");
				for(Header header : headers){
					HSSLogger.info("HSSRequestManager", "nname : "+header.getName()+" : "+header.getValue());
				}
				// Nonce, clock, identity and status flags are still applied from an error reply.
				handleResponseHeaders(headers, decoded);
			}
			// Connect failure: counted, then processQueue chooses between another connect and
			// failing the queue after three errors.
			if((this.currentRequestId & 0x2000000000000000L) == 0x2000000000000000L){
				new RequestType((int)((this.currentRequestId & 0xFF00000000L) >>> 32));
				incrementErrorCount();
				this.lastResult = new RequestSpec(0, error.ordinal(), message);
				this.currentRequestId = -1;
				this.handler.sendEmptyMessage(229401);
			}
			else{
				this.requestQueue.peek();
				this.currentRequestId = -1;
				// A failed queued request keeps its place at the head. Unless the error body names
				// a new hostname, the hostname and nonce are dropped, so the next dispatch
				// connects before resending.
				if(data != null){
					if(!parseHostname(decoded)){
						this.hostname = null;
						this.authentManager.clearNonce();
					}
				}
				else{
					this.hostname = null;
					this.authentManager.clearNonce();
				}
				this.lastResult = new RequestSpec(0, error.ordinal(), message);
				incrementErrorCount();
				postImmediate();
			}
		}
	}
	
	@Override
	public void onRequestStarted(int requestId, String message){
	}
	
	@Override
	public void onRequestComplete(int requestId, byte[] data, String message, Header[] headers){
		if((this.currentRequestId & 0xFFFFFFFFL) == requestId){
			HSSLogger.debug("HSSRequestManager", "new hss request received with content :\n");
			// Bit 59 marks requests sent in plain form, whose reply is passed on without decoding.
			if(data != null && (this.currentRequestId & 0x800000000000000L) == 0L){
				byte[] raw = Base64Utils.decode(new String(data));
				data = HSSAuthentManager.aesCtrTransform(raw, this.salt);
				if(data != null){
					try{
						HSSLogger.debug("HSSRequestManager", ""+new String(data));
					}
					catch(Exception e){}
				}
			}
			if(headers != null){
				HSSLogger.info("HSSRequestManager", "headers for this request were :");
				for(Header header : headers){
					HSSLogger.info("HSSRequestManager", "nname : "+header.getName()+" : "+header.getValue());
				}
			}
			// Headers are read first because they may update the nonce and set needsRetry before
			// the branches below check them.
			RequestSpec result = handleResponseHeaders(headers, data);
			if((this.currentRequestId & 0x2000000000000000L) == 0x2000000000000000L){
				RequestType reqType = new RequestType((int)((this.currentRequestId & 0xFF00000000L) >>> 32));
				// Only a null status result leads to hostname parsing; a type 8 result (no status
				// header) counts as a connect failure.
				if(result == null){
					result = handleConnectResponse(reqType, data);
				}
				if(result != null){
					this.lastResult = result;
					incrementErrorCount();
				}
				this.currentRequestId = -1;
				postImmediate();
			}
			else if(this.needsRetry && this.updateState == null){
				this.needsRetry = false;
				this.currentRequestId = -1;
				postDelayed();
			}
			else{
				// Snapshot of the listeners, so callbacks that add or remove listeners do not
				// disturb the loop.
				ArrayList copy = new ArrayList(this.listeners.values());
				// For queued requests a missing status header (type 8) is accepted as success; any
				// other non-null result counts as an error and leaves the request queued for
				// resending.
				if(result != null && result.type != 8){
					this.lastResult = result;
					incrementErrorCount();
				}
				else{
					resetErrorCount();
					PendingRequest2 request = (PendingRequest2) this.requestQueue.poll();
					if(request == null){
						return;
					}
					for(ChunkListener listener : (ArrayList<ChunkListener>) copy){
						listener.onDataReceived(request.getRequestId(), data, request.getUrl());
					}
				}
				this.currentRequestId = -1;
				postImmediate();
			}
		}
	}
	
	/**
	 * Builds and sends a connect request; addRequestHeaders must run first because it sets the
	 * salt used by the body transform and signature.
	 */
	protected synchronized void sendRequest(RequestType reqType){
		if(!hasPendingRequest()){
			HashMap headers = new HashMap();
			HashMap allHeaders;
			try {
				allHeaders = addRequestHeaders(reqType, headers);
			} catch (DownloadException e) {
				HSSLogger.error("HSSRequestManager", "device id unavailable");
				// Device id unavailable: every queued request fails with type 7.
				notifyListeners(false, new RequestSpec(7, 0, null));
				return;
			}
			try {
				byte[] content = buildRequestBody(reqType);
				String url = buildUrl(reqType);
				HSSLogger.info("HSSRequestManager", "Sending request "+reqType.getTypeName()+" to url "+url);
				HSSLogger.info("HSSRequestManager", "content : ");
				if(content != null){
					HSSLogger.info("HSSRequestManager", new String(content));
				}
				// The transformed body is base64-encoded, and those encoded bytes are what the
				// signature covers.
				byte[] body = Base64Utils.encode(HSSAuthentManager.getInstance().aesCtrTransform(content, this.salt)).getBytes();
				allHeaders.put("X-Lgy-Hss-Signature", HSSAuthentManager.sha1Digest(this.salt, body));
				HSSLogger.info("HSSRequestManager", "headers are : ");
				for(String key : (Set<String>) allHeaders.keySet()){
					HSSLogger.info("HSSRequestManager", key + " : " + (String)allHeaders.get(key));
				}
				// Cookies go through connectionHelper for connect requests. The stored id is the
				// transport id tagged as a connect, so transport id 7 with type 0 becomes
				// 0x2000000000000007.
				connectionHelper.setEnabled(true);
				// bit 61 marks connect requests, bits 32-39 hold their type
				this.currentRequestId = transport.enqueue(reqType.getTypeName(), url, content != null ? 1 : 0, body, 0, connectionHelper, true, allHeaders)
						| 0x2000000000000000L | (long) reqType.type << 32;
			} catch (DownloadException e) {
				e.printStackTrace();
				HSSLogger.error("HSSRequestManager", "device id unavailable");
				notifyListeners(false, new RequestSpec(7, 0, null));
			}
		}
	}
	
	public void addListener(ChunkListener listener){
		// Keyed by the listener itself, so adding the same listener twice keeps one entry.
		this.listeners.put(listener, listener);
	}
	
	
	protected void addPasswordHeader(HashMap headers) throws DownloadException{
		// Standard headers come first because the password value is computed from the salt they
		// set.
		addStandardHeaders(headers);
		headers.put("X-Lgy-Hss-Password", authentManager.computeSignature(salt));
	}
	
	
	
	protected void notifyListeners(boolean first, RequestSpec ft){
		// With first true, only the head request is removed and reported. Otherwise each queued
		// request gets onPartReceived with the same info for every listener, and the queue is
		// emptied.
		if(first){
			PendingRequest2 request = (PendingRequest2) this.requestQueue.poll();
			if(request != null){
				for (Iterator iterator = (new ArrayList(this.listeners.values())).iterator(); iterator.hasNext();) {
					ChunkListener listener = (ChunkListener) iterator.next();
					listener.onPartReceived(request.getRequestId(), RequestSpec.toRequestInfo(ft));
				}
			}
		}
		else{
			ArrayList copy = new ArrayList(this.listeners.values());
			for(PendingRequest2 request : (LinkedBlockingQueue<PendingRequest2>)this.requestQueue)
			{
				for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
					ChunkListener listener = (ChunkListener) iterator.next();
					listener.onPartReceived(request.getRequestId(), RequestSpec.toRequestInfo(ft));
				}
			}
			this.requestQueue.clear();
		}
	}
	
	
	protected synchronized String buildUrl(RequestType reqType){
		String ret = null;
		
		// Only type 0 has a URL, the agent base followed by /device; other types give null.
		switch(reqType.type){
		
			case 0:
				ret = HSSAgent.getUrl() + "/device";
				break;
				
		}
		
		return ret;
	}
	
	protected void savePreferences(){
		// Writes format version 5 in order: version int, hostname (empty string when null), map,
		// firstTime, then the current agent URL (empty when null); loadPreferences reads the same
		// order.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			
			// placeholder map written when no customs are set
			HashMap map = new HashMap();
			map.put("empty", "empty");
			
			ObjectOutputStream out = new ObjectOutputStream(bout);
			
			out.writeInt(5);
			
			out.writeObject(hostname == null ? new String() : hostname);
			out.writeObject(customs == null || map.size() == 0 ? map : customs);
			out.writeBoolean(this.firstTime);
			out.writeObject(HSSAgent.getUrl() != null ? HSSAgent.getUrl() : "");
			out.flush();
			
			// Stored through CryptoManager under hssReqManData, the key loadPreferences reads.
			CryptoManager.getInstance().storeData(bout.toByteArray(), "hssReqManData");
			
			out.close();
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	
	public void removeListener(ChunkListener listener){
		this.listeners.remove(listener);
	}
	
	protected void loadPreferences(){
		
		// Restores what savePreferences wrote; a missing CryptoManager or entry leaves the field
		// defaults.
		CryptoManager cm = CryptoManager.getInstance();
		if(cm == null){
			return;
		}
		
		try{
			if(!cm.hasEntry("hssReqManData")){
				return;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			// Tries loadData with false, then with true; if both return null, the stream
			// constructor throws and the outer catch keeps the defaults.
			byte[] dataBuf = cm.loadData("hssReqManData", false);
			if(dataBuf == null){
				dataBuf = cm.loadData("hssReqManData", true);
				if(dataBuf == null && SecurityManager.getInstance() != null){
					SecurityManager.getInstance().logEvent(3, "HSSRequestManager could not load its preferences");
				}
			}
			ByteArrayInputStream bin = new ByteArrayInputStream(dataBuf);
			ObjectInputStream in = new ObjectInputStream(bin);
			
			// to see if version is up to date
			int version = in.readInt();
			
			// Versions below 4 read nothing further and reach the else below, which clears the
			// hostname and nonce.
			if(version >= 4){
				this.hostname = (String) in.readObject();
				HSSLogger.debug("HSSRequestManager", "loaded cu name");
				try {
					// Each optional field has its own catch, so a failed customs read still lets
					// firstTime be attempted.
					this.customs = (HashMap) in.readObject();
				} catch (Exception e) {
					HSSLogger.error("HSSRequestManager", "could not load customs");
				}
				try{
					this.firstTime = in.readBoolean();
				}
				catch(Exception e){
					HSSLogger.error("HSSRequestManager", "could not load first time");
				}
			}
			
			if(version >= 5)
			{
				String oldUrl = null;
				try{
					oldUrl = (String)in.readObject();
				}
				catch(Exception e){
					HSSLogger.error("HSSRequestManager", "could not load old hss url");
				}
				// A stored URL that differs from the current agent URL (ignoring case), or one
				// that could not be read, clears the hostname and nonce and forces a new connect.
				if(oldUrl != null && !oldUrl.equalsIgnoreCase(HSSAgent.getUrl())){
					HSSLogger.debug("HSSRequestManager", "new HSS url, will need to do connect again");
					this.hostname = null;
					this.authentManager.clearNonce();
				}
				else if(oldUrl == null){
					HSSLogger.debug("HSSRequestManager", "new HSS url, will need to do connect again");
					this.hostname = null;
					this.authentManager.clearNonce();
				}
			}
			else
			{
				HSSLogger.debug("HSSRequestManager", "old version, will need to do connect again");
				this.hostname = null;
				this.authentManager.clearNonce();
			}

			in.close();
			
		} catch (Exception e) {
			HSSLogger.error("HSSRequestManager", "error loading preferences");
		}
	}
	
	protected synchronized byte[] buildRequestBody(RequestType reqType) throws DownloadException{
		// The connect body is newline-separated "Name: value" lines with no trailing newline;
		// other types give an empty array rather than null.
		byte[] ret = null;
		StringBuffer out = new StringBuffer();
		switch(reqType.type){
		
			case 0:
				out.append("X-Lgy-Hss-Device-Id: "+authentManager.getDeviceId()+"").append('\n');
				// firstTime turns false only after a connect reply has supplied a hostname.
				out.append("X-Lgy-Hss-Initial: "+this.firstTime).append('\n');
				out.append("X-Lgy-Hss-Rom-Id: "+authentManager.getUserAgent()).append('\n');
				out.append("X-Lgy-Hss-Version: "+4).append('\n');
				out.append("X-Lgy-Hss-Sdk-Version: "+"4.8.18(873b24f)");
				ret = out.toString().getBytes();
				break;
				
		}
		
		if ( ret == null ) {
			ret = "".getBytes();
		}
		
		return ret;
	}
	
	/**
	 * Does nothing while a request is in flight; otherwise it checks readiness in order and either
	 * defers, fails the whole queue, or sends.
	 */
	protected synchronized void dispatchNext(){
		if(!hasPendingRequest()){
			if(securityManager.isStarting()){
				// Defers by 500 ms ten times, about five seconds, then fails every queued request
				// with type 2.
				if ( this.securityWaitCount++ < 10 ) {
					postDelayed();
				}
				else {
					HSSLogger.error("HSSRequestManager", "Security action pending");
					notifyListeners(false, new RequestSpec(2, 0, null));
				}
			}
			else if(!securityManager.isReady()){
				HSSLogger.error("HSSRequestManager", "Security manager not initialized");
				notifyListeners(false, new RequestSpec(2, 0, null));
			}
			else{
				if(!authentManager.isDeviceReady()){
					HSSLogger.error("HSSRequestManager", "no A available");
					// Asks for a new device id but still fails the current queue with type 7.
					HSSAuthentManager.getInstance().updateDeviceId();
					notifyListeners(false, new RequestSpec(7, 0, null));
				}
				else if((this.updateState != null) && (this.updateState.getSequence() == 1) ){
					HSSLogger.error("HSSRequestManager", "update pending");
					// Reports only when something is queued; notifyListeners then empties the
					// queue.
					if(this.requestQueue.size() > 0){
						notifyListeners(false, new RequestSpec(1, 0, null));
					}
				}
				else{
					if(isReadyToSend()){
						sendQueuedRequest();
					}
				}
			}
		}
	}
	
	
	protected void incrementErrorCount(){
		this.errorCount++;
	}
	
	protected void resetErrorCount(){
		this.errorCount = 0;
	}
	
	/**
	 * True only when a nonce exists; without one it starts a connect through processQueue and
	 * returns false, so the queued request waits for the connect reply.
	 */
	protected synchronized boolean isReadyToSend(){
		boolean retVal = false;
		if(authentManager.hasNonce()){
			retVal = true;
		}
		else{
			if(hasQueuedRequests()){
				processQueue();	
			}
		}
		return retVal;
	}
	
	/**
	 * Called from isReadyToSend or by message 229401 after a connect error; it either fails the
	 * queue after three errors or issues a connect.
	 */
	protected synchronized void processQueue(){
		if(!hasPendingRequest() && authentManager.isDeviceReady()){
			if(this.errorCount >= 3){
				authentManager.clearNonce();
				notifyListeners(false, this.lastResult);
				resetErrorCount();
			}
			else{
				RequestType reqType = createConnectRequest();
				if(reqType == null){
					// No connect is needed when a nonce and hostname exist, so dispatching goes on
					// to send the queued head.
					dispatchNext();
				}
				else{
					sendRequest(reqType);	
				}
			}
		}
	}
	
	
	protected RequestType createConnectRequest(){
		RequestType ret = null;
		
		// An empty stored hostname counts as missing, since savePreferences writes an empty string
		// for null.
		if(!authentManager.hasNonce() || TextUtils.isEmpty(this.hostname) ){
			ret = new RequestType(0);
		}
		return ret;
	}
	
	protected void markRetryRequired(){
		this.needsRetry = true;
		// Triggers a dispatch; the resend itself happens in onRequestComplete, which keeps the
		// head and retries after 500 ms.
		postImmediate();
	}
	
	protected void markUpdateRequired(){
		this.needsUpdate = true;
	}
	
	protected void markActivationRequired(){
		this.activationRequired = true;
	}
	
	protected synchronized void sendQueuedRequest(){
		// Sends the head of the queue without removing it; the reply handler polls it only on
		// success.
		if(!hasPendingRequest() && !this.requestQueue.isEmpty()){
			PendingRequest2 req = (PendingRequest2) this.requestQueue.peek();
			String url = req.getName();
			
			// Relative names get https and the hostname, with no double slash when the hostname
			// ends in one; an empty name becomes device, so hostname h1 with name items gives
			// h1/items under https. Names starting with http are kept, and a null hostname yields
			// an empty URL.
			if ( null  == this.hostname) {
				url = null;
			} else if (null  == url || (!(url.startsWith("http")))){
				
			    if(this.hostname.endsWith("/")){
			        url = String.format("https://%s%s", this.hostname, TextUtils.isEmpty(url) ? "device" : url);
			    }
			    else{
			        url = String.format("https://%s/%s", this.hostname, TextUtils.isEmpty(url) ? "device" : url);
			    }
			}
			
			if ( url == null ) {
				url = "";
			}
			
			if(this.errorCount >= 3){
				HSSLogger.error("HSSRequestManager", "too many HSS errors");
				notifyListeners(false, this.lastResult);
				resetErrorCount();
			}
			else{
				HashMap headers = new HashMap();
				try {
					// Must come first: it sets the salt used for the params, body and signature
					// below, and the request's own headers may then override a standard one.
					addPasswordHeader(headers);
				} catch (DownloadException e) {
					notifyListeners(false, new RequestSpec(7, 0, null));
					return;
				}
				
				if ( req.getHeaders() != null ) {
					headers.putAll(req.getHeaders());
				}
				
				// Cookies through connectionHelper are used only for requests without their own
				// URL.
				if(req.getUrl() == null){
					connectionHelper.setEnabled(true);
				}
				else{
					connectionHelper.setEnabled(false);
				}
				
				
				HSSLogger.info("HSSRequestManager", "Sending request "+req.getPath()+" to url "+url);
				
				HSSLogger.info("HSSRequestManager", "content : " );
				if(req.getBody() != null){
					HSSLogger.info("HSSRequestManager", ""+new String(req.getBody()));
				}
				
				byte[] body = null;
				int requestFlags = 0;
				
				String paramStr = null;
				
				// Builds a key=value query joined by &, URL-encoding both sides; a null value adds
				// no pair.
				if(req.getParams() != null ){
					StringBuilder sb = new StringBuilder();
					for(String pKey : (Set<String>) req.getParams().keySet()){
						if(sb.length() > 0){
							sb.append("&");
						}
						String val = (String) req.getParams().get(pKey);
						if(val != null){
							sb.append(String.format("%s=%s", URLEncoder.encode(pKey), URLEncoder.encode(val)));
						}
					}
					// Unless getTimeout() is 2, the query is transformed with the salt,
					// base64-encoded and appended after ?, and that encoded text enters the
					// signature; with 2 the raw query is appended and paramStr stays empty.
					if(req.getTimeout() != 2){
						byte[] body1 =sb.toString().getBytes();
						body1 =  HSSAuthentManager.aesCtrTransform(body1, this.salt);
						HSSLogger.info("HSSRequestManager", "added get params : "+sb.toString());
						paramStr = Base64Utils.encode(body1);
						url += "?"+paramStr;
					}
					else{
						url += "?"+sb.toString();
						paramStr = "";
					}
					HSSLogger.info("HSSRequestManager", "url will be : "+url);
				}
				else{
					paramStr = "";
				}
				// The signature covers the encoded query followed by the encoded body, so paramStr
				// Q and body B sign QB; with no body only paramStr is signed, and when
				// getTimeout() is 2 no signature is added.
				if(req.getTimeout() != 2 &&  req.getBody() != null){
					byte[] toEncode =  HSSAuthentManager.getInstance().aesCtrTransform(req.getBody(), this.salt);
					body = Base64Utils.encode(toEncode).getBytes();
					
					ByteArrayOutputStream outp = new ByteArrayOutputStream(paramStr.length()+body.length);
					try {
						outp.write(paramStr.getBytes());
						outp.write(body);
					} catch (IOException e) {e.printStackTrace();}

					headers.put("X-Lgy-Hss-Signature", HSSAuthentManager.sha1Digest(this.salt, outp.toByteArray()));
				}
				else if(req.getTimeout() != 2){
					headers.put("X-Lgy-Hss-Signature", HSSAuthentManager.sha1Digest(this.salt, paramStr.getBytes()));
				}
				HSSLogger.info("HSSRequestManager", "headers are : " );
				for(String key : (Set<String>) headers.keySet()){
					// The password header is masked in logs.
					String value = "X-Lgy-Hss-Password".equalsIgnoreCase(key) ? "***" : (String)headers.get(key);
					HSSLogger.info("HSSRequestManager", key + " : " + value);
				}
				
				// The transport gets the request's URL as its name when set, otherwise its path,
				// plus the raw body in plain form or the encoded one otherwise; the plain tag
				// added next makes onRequestComplete skip decoding the reply.
				this.currentRequestId = transport.enqueue(req.getUrl() == null ? req.getPath() : req.getUrl(), url, (req.getBody() == null ? 0 : 1) , (req.getTimeout() == 2 ? req.getBody() : body), requestFlags, connectionHelper, true, headers);
				// bit 60 marks queued requests, bit 59 the ones sent unencrypted
				this.currentRequestId |= (req.getTimeout() == 2 ? 0x800000000000000L : 0L) | 0x1000000000000000L;
			}
		}
	}


}
