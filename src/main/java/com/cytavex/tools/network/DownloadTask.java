/*
 * Runs one HTTP request on a worker thread and writes the response body to a file, to memory or to
 * a ResponseWriter from the settings. run() starts the client and calls performRequest() in a loop
 * while the task is running and retries remain. performRequest builds the request, prepares a
 * resumable file and sorts the status code. On success it calls handleResponse to stream the body,
 * while redirects and errors only update the redirect URL, the error fields and the counters. The
 * synchronized state field is shared with cancel() and the listeners, and setState keeps a
 * canceled task canceled.
 */
package com.cytavex.tools.network;

import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.HttpResponse;

import com.cytavex.hss.HSSLogger;
import com.cytavex.hss.exceptions.DownloadException;
import com.cytavex.tools.network.exceptions.NotEnoughSpaceException;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.model.FileMode;
import com.cytavex.tools.network.model.RequestSettings;
import com.cytavex.tools.network.model.ResponseWriter;
import com.cytavex.tools.network.listeners.ProgressListener;
import com.cytavex.tools.network.listeners.RedirectListener;
import com.cytavex.tools.network.listeners.StateListener;

import android.net.Uri;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;

public class DownloadTask implements Runnable {

	/**
	 * Shared by every task; each new task takes the current value and then increments it, so the
	 * first id is 100.
	 */
	private static int idCounter = 100;
	/**
	 * Throttle threshold shared by every task, compared with the per-chunk speed in
	 * handleResponse; zero or less turns throttling off.
	 */
	private static int speedLimit = 0;
	/**
	 * Redirects followed in one task before it fails, so a redirect loop ends.
	 */
	private static final int MAX_REDIRECTS = 20;

	/**
	 * Sent to the progress and redirect listeners so they can tell tasks apart.
	 */
	private int requestId = idCounter++;
	private HttpRequestBase request;
	private DefaultHttpClient httpClient;
	private RedirectHandler responseHandler;

	private DownloadError errorCode = DownloadError.NO_ERROR;
	private String errorMessage = "";

	// 0: GET, 1: POST, 2: PUT, 3: DELETE, 4: HEAD
	private int requestType = 0;
	// 0: waiting, 1: running, 2: ended, 3: failed, 4: canceled
	private int state = 0;
	private int retryCount = 0;
	/**
	 * Counts accepted redirects; more than MAX_REDIRECTS fails the task.
	 */
	private int redirectCount = 0;
	private String url = null;
	/**
	 * Set by a redirect answer and cleared at the end of performRequest, so that attempt is not
	 * counted as a retry.
	 */
	private boolean redirected = false;
	/**
	 * Once set, it is the target of every later attempt in place of url.
	 */
	private String redirectUrl = null;
	private String fileName = null;
	private byte requestBody[] = null;
	private byte responseBytes[] = null;
	/**
	 * -1 means no usable local file; otherwise it is the resume offset, and it grows as body bytes
	 * are counted.
	 */
	private long bytesDownloaded = 0;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private ResponseWriter responseWriter = null;

	private StateListener stateListener = null;
	private ProgressListener progressListener = null;
	private RedirectListener redirectListener = null;
	private RequestSettings settings = null;
	private ResponseBody body = null;
	private HashMap headers = null;
	private HttpResponse response = null;

	/**
	 * Network bytes counted so far; with gzip, handleResponse uses its growth per chunk as the
	 * progress amount.
	 */
	long bytesRead = 0;

	private boolean paused = false;

	public DownloadTask(String filename, String url, int requestType, byte[] requestBody, ResponseBody body, RequestSettings settings, StateListener stateListener, RedirectListener redirectListener, ProgressListener progressListener, HashMap headers) {
		this.fileName = filename;
		this.url = url;
		this.requestType = requestType;
		this.requestBody = requestBody;
		this.body = body;
		this.settings = settings;
		this.stateListener = stateListener;
		this.redirectListener = redirectListener;
		this.progressListener = progressListener;
		this.headers = headers;
	}

	/**
	 * Works out the resume offset from the local file and adds a Range header when part of the
	 * file already exists. Example: a 500-byte file in a mode other than OVERRIDE gives
	 * bytesDownloaded 500 and "Range: bytes=500-".
	 */
	private void prepareFile(HttpRequestBase method) throws DownloadException {

		HSSLogger.debug("Request", "request response will be stored in a file");

		// Needs a file path, so it must only run when the response is not kept in memory; the
		// parent is everything before the last slash.
		File directory = new File(this.getFilePath().substring(0, this.getFilePath().lastIndexOf("/")));

		if(!directory.exists() && !directory.mkdirs()) {
			throw new DownloadException("Could not create directory receiving the file");
		}

		File file = new File(this.getFilePath());

		HSSLogger.debug("Request", "name of the file : " + file.getAbsolutePath());

		// param to force override file
		if(file.exists() && this.settings.getFileMode() == FileMode.OVERRIDE) {
			// A failed delete is ignored, and bytesDownloaded is reset to mark a missing local file.
			try {
				file.delete();
			} catch(Exception e2) {
			}
			this.bytesDownloaded = -1;
		} else if(file.exists()) {
			this.bytesDownloaded = file.length();
		} else {
			this.bytesDownloaded = -1;
		}

		// if all is cool and we must resume download, add range attribute
		if(bytesDownloaded > 0 && method.getFirstHeader("Range") == null) {
			method.addHeader("Range", "bytes=" + bytesDownloaded + "-");
		}

		// A Range header already set by the caller is kept, but the offset is still logged.
		if(bytesDownloaded > 0) {
			HSSLogger.debug("Request", "will ask a start range of " + bytesDownloaded);
		}
	}

	/**
	 * Applies to all tasks at once, including running ones, since the field is static.
	 */
	public static void setSpeedLimit(int speed) {
		speedLimit = speed;
	}

	/**
	 * Streams the response entity into the chosen sink, reports progress and throttles, then
	 * closes the streams. In-memory bytes end up in responseBytes.
	 */
	private void handleResponse(HttpResponse response) throws DownloadException, NotEnoughSpaceException, IOException {

		Header headers[] = response.getAllHeaders();

		if(headers != null) {
			for(int i = 0; i < headers.length; i++) {
				HSSLogger.debug("Request", "response header : " + headers[i].getName() + " : " + headers[i].getValue());
			}
		}

		responseWriter = null;

		GZIPInputStream gzip = null;
		long contentLength = 0;

		if(response.getEntity() != null) {
			contentLength = response.getEntity().getContentLength();
		}

		HSSLogger.debug("Request", "to download for request is " + contentLength);

		// The space check only applies to file output; an unknown length (-1) never exceeds the
		// free space, so it always passes.
		if(!this.settings.isInMemory() && !this.settings.hasResponseWriter(this.fileName)) {

			HSSLogger.info("Request", "checking if filesystem has enough free space for " + this.getFilePath());

			long available = 0l;

			try {
				available = availableSpace();
			} catch(Exception e) {
				throw new DownloadException("could not get available space");
			}

			if(contentLength > available && settings.isSpaceCheckEnabled()) {
				HSSLogger.warn("Request", "not enough space to store response completely: " + available);
				request.abort();
				throw new NotEnoughSpaceException();
			}

			File toDownload = new File(this.getFilePath());

			// create directory if it does not exists
			if(!toDownload.getParentFile().exists()) {
				toDownload.mkdirs();
			}
		}

		// Reset before the streams are wrapped, so gzip progress counts from zero for this
		// response.
		this.bytesRead = 0;

		Header header = response.getFirstHeader("Content-Encoding");

		if(header != null && header.getValue().equalsIgnoreCase("gzip")) {

			HSSLogger.debug("Request", "response is gzip encoded, using a gzipinputstream");
			// ProgressInputStream sits under the decompressor, so the bytes it sees are the
			// compressed network bytes.
			gzip = new GZIPInputStream(new ProgressInputStream(this, response.getEntity().getContent()));
			this.inputStream = gzip;
		} else {
			this.inputStream = response.getEntity() != null ? response.getEntity().getContent() : null;
		}

		if(this.inputStream != null && this.settings.hasResponseWriter(this.fileName)) {

			this.responseWriter = this.settings.getResponseWriter(this.fileName);
			this.responseWriter.open();

		} else {

			// In memory, the buffer starts at the content length, or 100 if the length is unknown.
			// For files, append mode is used only in RESUME mode with a non-200 status, so a 206
			// extends the file and a 200 rewrites it.
			HSSLogger.debug("Request", "creating output stream");

			// build an outputstream according to settings
			this.outputStream = this.settings.isInMemory() ? new ByteArrayOutputStream((int)((contentLength > 0) ? contentLength : 100)) : new FileOutputStream(this.getFilePath(), this.settings.getFileMode().equals(FileMode.RESUME) && response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK);
		}

		// if there is an inputstream
		if(this.inputStream != null) {

			int bufferSize = this.settings.getBufferSize();
			byte[] buffer = new byte[bufferSize];
			int read = 0;
			int progress = 0;
			int threshold = 0;
			long lastBytesRead = 0;
			long startNetwork, endNetwork;

			startNetwork = System.currentTimeMillis();
			endNetwork = System.currentTimeMillis();

			// A read of 0 keeps the loop going; only -1 ends it. A cancel is checked before the
			// chunk is written, so that chunk is dropped.
			while((read = this.inputStream.read(buffer, 0, bufferSize)) > -1) {

				// stop reading once the download has been canceled
				if(this.getState() == 4) {
					break;
				}

				long end = System.currentTimeMillis();

				// Bytes per millisecond since the last chunk ended, based on the buffer size
				// rather than the bytes just read.
				float speed = (float)bufferSize/(end - endNetwork);

				try {

					if(this.responseWriter != null) {
						this.responseWriter.write(buffer, 0, read);
					} else {
						this.outputStream.write(buffer, 0, read);
					}

					// with gzip, count the bytes read from the network instead of the decompressed ones
					if(gzip != null) {
						// Replaces the decompressed count with the network bytes consumed since
						// the last chunk, so progress matches Content-Length.
						read = (int)(bytesRead - lastBytesRead);
						lastBytesRead = bytesRead;
					}

					// increment downloaded bytes
					this.bytesDownloaded += read;
					contentLength -= read;

					threshold += read;

					// inform listener that something has been downloaded
					if(this.progressListener != null && (threshold > progress || contentLength == 0)) {
						// The listener's return value is the number of bytes to wait for before
						// the next call. Example: a return of 8192 waits until threshold exceeds
						// 8192, unless the remaining length hits zero first.
						progress = this.progressListener.onProgress(this.requestId, this.bytesDownloaded, this.bytesDownloaded + contentLength);
						threshold = 0;

						if(this.getState() != 1) {
							request.abort();
						}
					}

					// Sleeps in proportion to how far the chunk speed is above speedLimit and to
					// the chunk's duration.
					if(speedLimit > 0 && speed > speedLimit) {

						try {
							Thread.sleep((long)(speed - speedLimit)/300 * (end - endNetwork));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					endNetwork = System.currentTimeMillis();

				} catch(IOException e) {

					// Only write failures land here; read failures leave through the method's
					// throws clause to performRequest.
					request.abort();

					if(this.outputStream != null) {
						this.outputStream.close();
						this.outputStream = null;
					}

					if(settings.isInMemory()) {
						throw e;
					}

					// For file output, a write error with less free space than one buffer is
					// reported as lack of space rather than a file error.
					if(this.availableSpace() < bufferSize) {
						throw new NotEnoughSpaceException("There is not enough space left to finish the download");
					}

					throw new DownloadException("An error occured while writting data on file");
				}
			}

			this.inputStream.close();

		}

		this.inputStream = null;

		// toByteArray must run before close so the in-memory body is kept in responseBytes.
		if(this.outputStream != null) {

			if(this.outputStream instanceof ByteArrayOutputStream) {
				this.responseBytes = ((ByteArrayOutputStream)this.outputStream).toByteArray();
			}

			this.outputStream.close();
			this.outputStream = null;
		}


		if(this.responseWriter != null) {
			this.responseWriter.finish();
		}
	}

	/**
	 * Builds the client once per task, so retries and redirects reuse it and its connections.
	 */
	private void initClient() {

		// don't initialize the client if it has been done yet
		if(this.httpClient != null) {
			return;
		}

		this.httpClient = this.settings.createHttpClient();

		this.httpClient.getConnectionManager().closeIdleConnections(10, TimeUnit.SECONDS);

		// One automatic retry at the transport level, and a request that was already sent is not
		// resent; the run loop handles further retries.
		this.httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1, false));

		this.httpClient.setRedirectHandler(new RedirectPolicy());

		if(this.settings.hasCredentials()) {
			this.httpClient.setCredentialsProvider(this.settings.getCredentialsProvider());
		}

		// only if an interceptor is set
		if(this.responseHandler != null) {
			// Set after RedirectPolicy, so an interceptor from setInterceptor replaces it.
			this.httpClient.setRedirectHandler(this.responseHandler);
		}
	}

	private void performRequest() {

		// Cleared on each attempt, so the error fields show only the result of the last attempt.
		this.errorCode = DownloadError.NO_ERROR;
		this.errorMessage = "";

		try {

			HSSLogger.debug("Request", "launching request for url : " + ((this.redirectUrl != null) ? this.redirectUrl : this.url));

			// Picks the method from the codes listed beside requestType; each attempt gets a new
			// request object.
			switch(this.requestType) {

			case 0:
				this.request = new HttpGet();
				break;

			case 1:
				this.request = new HttpPost();
				break;

			case 2:
				this.request = new HttpPut();
				break;

			case 3:
				this.request = new HttpDelete();
				break;

			case 4:
				this.request = new HttpHead();
				break;
			}

			// Throws URISyntaxException for a malformed URL, which is reported as
			// URI_SYNTAX_ERROR.
			this.request.setURI(new URI((this.redirectUrl != null) ? this.redirectUrl : this.url));

			Iterator it;
			Map.Entry pairs;
			HashMap map;

			// Headers from the settings go first, then the task's own; addHeader keeps duplicates,
			// so both values are sent.
			map = this.settings.getHeaders();

			// add headers from settings
			if(map != null) {
				it = map.entrySet().iterator();

				while(it.hasNext()) {
					pairs = (Map.Entry<String, String>)it.next();
					this.request.addHeader((String)pairs.getKey(), (String)pairs.getValue());
					HSSLogger.debug("Request", "one header is " + (String)pairs.getKey() + " : " + (String)pairs.getValue());
				}
			}

			// add headers given to this task
			if(headers != null) {
				it = headers.entrySet().iterator();

				while(it.hasNext()) {
					pairs = (Map.Entry<String, String>)it.next();
					this.request.addHeader((String)pairs.getKey(), (String)pairs.getValue());
					HSSLogger.debug("Request", "one header is " + (String)pairs.getKey() + " : " + (String)pairs.getValue());
				}
			}

			// prepare file
			if(!this.settings.isInMemory()) {
				// Runs after the headers are added, so a Range set by the caller stops the
				// automatic one.
				prepareFile(this.request);
			}

			if(this.requestType == 1 && this.requestBody != null) {
				((HttpPost)this.request).setEntity(new ByteArrayEntity(requestBody));
			}

			// The entity is attached only to POST; other methods carry no requestBody.
			response = this.httpClient.execute(this.request);

			int code = response.getStatusLine().getStatusCode();

			// delete credentials if we want to
			if(response != null && settings != null && settings.hasCredentials()) {
				// Once any response arrives, credentials are dropped through the settings, which
				// later attempts also use.
				try {
					settings.clearCredentials();
				} catch(Exception e) {
				}
			}

			// 200 and 206 stream the body, 3xx records a redirect, 416 may mean the file is
			// complete, and anything else is an HTTP error.
			switch(code) {

			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:

				// do not go further if the file has been fully downloaded already
				if(code == HttpURLConnection.HTTP_OK && this.bytesDownloaded > 0 && response.getEntity() != null && response.getEntity().getContentLength() == this.bytesDownloaded) {

					// A 200 whose length equals the local file size is taken as already complete:
					// progress is reported as full, the body is never read and the task ends.
					if(this.progressListener != null) {
						this.progressListener.onProgress(this.requestId, this.bytesDownloaded, this.bytesDownloaded);
					}

					// abort request as headers are well received
					request.abort();
					this.response = null;
					setState(2);

					return;
				}

				// a 200 answer carries the whole body, which replaces the local file
				if(code == HttpURLConnection.HTTP_OK && this.bytesDownloaded > 0) {
					this.bytesDownloaded = 0;
				}

				// Only a canceled task skips the ended state, since setState would ignore it
				// anyway.
				handleResponse(this.response);

				if(this.state != 4) {
					setState(2);
				}

				break;

			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case 307:

				// Set after the Location lookup, so an attempt that fails on a missing Location
				// header counts as a retry.
				this.redirectUrl = this.getRedirectLocation(response);
				// The next attempt in run() uses redirectUrl once the listener accepts it.
				this.redirected = true;

				HSSLogger.debug("Request", "request redirected");

				if(this.redirectListener != null) {

					HSSLogger.debug("Request", "request redirected, ask listener");

					// we ask listener whether redirection is okay
					if(!this.redirectListener.onRedirect(this.requestId, this.redirectCount, this.redirectUrl)) {
						this.errorCode = DownloadError.REDIRECTION_CANCELLED;
						this.errorMessage = "Redirection cancelled by listener";

						this.setState(3);
						break;
					}
				}
				
				// Example: the 21st redirect of a task exceeds MAX_REDIRECTS and fails it.
				++this.redirectCount;
				if(this.redirectCount > MAX_REDIRECTS) {
					this.errorCode = DownloadError.REDIRECTION_CANCELLED;
					this.errorMessage = "Too many redirections";

					this.setState(3);
				}

				break;

				// code for http error 416
			case 416:

				// if it means that file is complete
				if(this.bytesDownloaded > 0) {
					// With a local file present, a 416 is taken to mean the requested range starts
					// at the end of the file, so the task ends; otherwise it falls into the
					// default branch.
					this.setState(2);
					break;
				}

				// otherwise handle it as an error
			default:

				// An error body is read only into memory, so it never lands in a file being resumed.
				if(this.settings.shouldReadErrorResponse() && this.settings.isInMemory()) {
					handleResponse(response);
				}

				// Example message: "404:Not Found". The state becomes failed at once, so HTTP
				// errors are not retried.
				this.errorCode = DownloadError.HTTP_ERROR_CODE;
				this.errorMessage = String.valueOf(code) + ":" + response.getStatusLine().getReasonPhrase();

				if(this.state != 4) {
					this.setState(3);
				}
			}

		} catch (SocketTimeoutException e) {
			// if timeout occurs

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			// Timeouts and socket errors leave the state running, so run() tries again until the
			// retries run out.
			this.errorCode = DownloadError.IO_ERROR;
			this.errorMessage = e.getMessage();
			e.printStackTrace();

		}catch (SocketException e2) {

			// Only the output stream is closed here; the finally block covers the rest.
			if(this.outputStream != null) {

				try {
					this.outputStream.close();
					this.outputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.errorCode = DownloadError.IO_ERROR;
			this.errorMessage = e2.getMessage();

			e2.printStackTrace();
		}catch (UnknownHostException e) {
			// if an error occured

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			try {

				// Looks up the original URL's host again; the result is discarded and a failure is
				// only printed.
				InetAddress.getByName(Uri.parse(this.url).getHost());

			} catch (UnknownHostException e2) {

				e2.printStackTrace();

			} catch (Exception e2) {
				e2.printStackTrace();
			}

			this.errorCode = DownloadError.IO_ERROR;
			this.errorMessage = e.getMessage();
			e.printStackTrace();

		} catch (URISyntaxException e) {
			// if an error occured

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			e.printStackTrace();

			this.errorCode = DownloadError.URI_SYNTAX_ERROR;
			this.errorMessage = e.getMessage();

		} catch (ClientProtocolException e) {

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.errorCode = DownloadError.CLIENT_PROTOCOL_ERROR;
			this.errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (DownloadException e) {
			// if an error occured

			this.errorCode = DownloadError.FILE_IO_ERROR;
			// File preparation and write failures fail the task at once instead of being retried.
			this.errorMessage = e.getMessage();
			e.printStackTrace();

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.setState(3);
		}
		catch (IOException e) {
			// if an error occured

			this.errorCode = DownloadError.IO_ERROR;

			// Example: an IOException with the message "Read timed out" becomes TIMEOUT_ERROR;
			// otherwise a FileNotFoundException becomes FILE_IO_ERROR.
			if(e.getMessage() != null && e.getMessage().toLowerCase().contains("time")) {
				this.errorCode = DownloadError.TIMEOUT_ERROR;
			} else if(e instanceof FileNotFoundException) {
				this.errorCode = DownloadError.FILE_IO_ERROR;
			}

			this.errorMessage = e.getMessage();

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			e.printStackTrace();

		} catch(ProtocolException e) {

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.errorCode = DownloadError.SERVER_PROTOCOL_ERROR;
			this.errorMessage = e.getMessage();
			e.printStackTrace();
		} catch(IllegalArgumentException e) {

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.errorCode = DownloadError.ILLEGAL_ARGUMENT_ERROR;
			this.errorMessage = e.getMessage();
			e.printStackTrace();
		} catch(NotEnoughSpaceException e) {
			// if an error occured

			this.errorCode = DownloadError.NOT_ENOUGH_SPACE_ERROR;
			// Lack of space fails the task at once, since retrying would not free space.
			this.errorMessage = e.getMessage();

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.setState(3);
			e.printStackTrace();

		}  catch (IllegalStateException e) {
			// if an error occured

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			e.printStackTrace();

			this.errorCode = DownloadError.ILLEGAL_ARGUMENT_ERROR;
			this.errorMessage = e.getMessage();

		} catch(Exception e) {

			e.printStackTrace();

			if(this.request != null) {
				this.request.abort();
			}

			this.response = null;

			this.errorCode = DownloadError.ILLEGAL_ARGUMENT_ERROR;
			this.errorMessage = e.getMessage();

		} finally {

			// close input stream if needed
			try {
				// Runs on every path, including the early return for an already complete file.
				if(this.inputStream != null) {
					this.inputStream.close();
				}
			} catch(Exception e3) {
			}

			// close output stream if needed
			try {
				if(this.outputStream != null) {
					this.outputStream.close();
				}
			} catch(Exception e3) {

			}

			// The writer is released even after finish() has run in handleResponse.
			if(responseWriter != null) {
				responseWriter.release();
			}

			// free resources used for communication with the server
			if(response != null) {
				try {
					// Consuming the rest of the entity lets the connection manager reuse the
					// connection.
					if (response.getEntity() != null) response.getEntity().consumeContent();
					response = null;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		}

		// no check is needed if there has been a redirection
		if(this.redirected) {
			// A redirect attempt never counts against maxRetries; every other attempt that set an
			// error code does.
			this.redirected = false;
		} else if(this.errorCode != DownloadError.NO_ERROR) {
			++this.retryCount;
		}

		// if the max values of retries has been reached and download is neither ended nor canceled
		if(this.retryCount == this.settings.getMaxRetries() && this.state != 2 && this.state != 4) {
			// Example: with maxRetries 3, the third retryable failure sets failed, which also ends
			// the run() loop.
			this.setState(3);
		}
	}


	private long availableSpace() {
		// Free space of the filesystem holding the download directory. Example: 4096-byte blocks ×
		// 1000 free blocks = 4,096,000 bytes; the int block size is widened to long by the
		// multiplication.
		StatFs stat = new StatFs(this.settings.getDirectory());
		long availableBlocks = stat.getAvailableBlocks();
		return stat.getBlockSize() * availableBlocks;
	}

	public int getId() {
		return this.requestId;
	}

	public String getRedirectLocation(HttpResponse response) throws ProtocolException {

		// A redirect status without a Location header throws ProtocolException, which
		// performRequest reports as SERVER_PROTOCOL_ERROR.
		if (response == null) {
			throw new IllegalArgumentException("HTTP response may not be null");
		}
		Header locationHeader = response.getFirstHeader("location");
		if (locationHeader == null) {
			throw new ProtocolException("Received redirect response " + response.getStatusLine()
					+ " but no location header");
		}
		return locationHeader.getValue();
	}

	public synchronized void setState(int state) {

		// a canceled download keeps its state, and listeners are only told of changes
		if(this.state != state && this.state != 4) {
			// Synchronized with getState so the reading thread and cancel() see the same value;
			// stateListener is called without a null check, so every task needs one.
			this.state = state;
			this.stateListener.onStateChanged(this, this.state);
		}
	}

	public void setInterceptor(RedirectHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public void cancel(boolean interrupt) {

		// Setting the canceled state first makes the read loop and later setState calls stop even
		// if the request is not aborted.
		this.setState(4);

		if(interrupt && this.request != null) {

			// Aborting makes the blocked read in handleResponse fail, which ends the attempt.
			this.request.abort();

			if(this.outputStream != null) {
				try {
					this.outputStream.close();
					this.outputStream = null;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized int getState() {
		return this.state;
	}

	public DownloadError getErrorCode() {
		return this.errorCode;
	}

	public RequestSettings getSettings() {
		return this.settings;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public byte[] getResponseBytes() {
		return this.responseBytes;
	}

	public ResponseBody getBody() {
		return this.body;
	}

	public String getUrl() {
		return this.url;
	}

	public String getName() {
		return this.fileName;
	}

	public String getFilePath() {

		// responses kept in memory have no file
		if(this.settings.isInMemory()) {
			return null;
		}

		String fullPath = this.settings.getDirectory();

		if(!fullPath.endsWith("/")) {
			fullPath = fullPath + "/";
		}

		// without a file name, use the last segment of the url
		if(this.fileName == null || this.fileName.length() < 1) {

			// remove last slash if needed
			if(this.url.endsWith("/")) {
				// substring to remove last slash
				String trimmedUrl = this.url.substring(0, this.url.length() - 1);
				fullPath += trimmedUrl.substring(trimmedUrl.lastIndexOf("/") + 1);
			} else {
				fullPath += this.url.substring(this.url.lastIndexOf("/") + 1);
			}

			return fullPath;

		} else {
			// A given file name is appended as is, so it may contain subdirectories, which
			// prepareFile creates.
			fullPath += this.fileName;
		}

		return fullPath;
	}

	public Header[] getResponseHeaders() {

		// The response is cleared after each attempt, so this is usually null once run() has
		// returned.
		if(this.response != null) {
			return this.response.getAllHeaders();
		}

		return null;
	}

	@Override
	public void run() {

		// Checked under the same lock as setState, so a task canceled before it starts never runs.
		synchronized(this) {
			// prevent task from being run more than once
			if(state != 0) {
				return;
			}
		}
		
		try {
			// A failure to lower the priority is ignored, and the download still runs.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch(Exception e) {
			
		}

		// Moves to running before the client is built; a canceled task stays canceled, which keeps
		// the loop from starting.
		this.setState(1);

		this.initClient();

		// while download is running, perform request as long as the max number of retries is not reached
		while(this.state == 1 && this.retryCount < this.settings.getMaxRetries()) {

			// Each pass is one attempt. Redirects, retryable errors and the final success or
			// failure all come back here, and the loop stops once the state leaves running or the
			// retries run out.
			this.performRequest();
		}
	}
}
