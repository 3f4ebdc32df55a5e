/*
 * Wraps an Android MediaCodec decoder for H.264 and AAC, optionally with MediaCrypto, behind a
 * pull-style call that both feeds one packet and returns at most one decoded frame. The
 * constructor builds the MediaFormat and reuses a codec cached for the same type and surface, or
 * creates and configures a new one. decodeFrame feeds input through enqueueInputBuffer, which
 * rewrites AVC packets into start-code form, sends SPS/PPS first and can drop slices. It then
 * drains output through dequeueBuffer, which keeps frames sorted by timestamp. Callers hand each
 * delivered index back through releaseBuffer, and close() returns the codec to static per-type
 * maps for the next instance.
 */
package com.cytavex.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.b.a.a.a.BitReader;
import com.b.a.a.a.H264BitReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Class that manages hardware decoding through MediaCodec,
 * mainly used for DRM handling and reordering of video frames
 */
@SuppressLint("NewApi")
@TargetApi(19)
public class HardwareCodec {
	
	public final static String MIME_TYPE_H264 = "video/avc";
	public final static String MIME_TYPE_AAC = "audio/mp4a-latm";
	
	private MediaCodec mCodec = null;
	private MediaFormat mFormat = null;
	private MediaFormat mOutputFormat = null;
	private MediaCrypto mCrypto = null;
	private String mType = null;
	
	private boolean mEncrypted = false;
	/**
	 * Size in bytes of the length prefix before each NAL unit in AVC input, read from the avcC
	 * extradata (1 to 4).
	 */
	private int mNalUnitLengthSize = 4;
	/**
	 * One-element out parameter that enqueueInputBuffer sets to 1 when it drops NAL units from a
	 * packet; decodeFrame turns that into -104.
	 */
	private int[] mDrop = new int[1];
	private boolean mEndOfStreamSignaled = false;
	private boolean mEndOfStreamReceived = false;
	private ByteBuffer[] mInputBuffers = null;
	private ByteBuffer[] mOutputBuffers = null;
	private ByteBuffer mSPS = null;
	private ByteBuffer mPPS = null;
	private ByteBuffer mInitData = null;
	private boolean mSentPPS = false;
	/**
	 * Timestamp of the first IDR slice. It is subtracted from input times and added back to output
	 * times, so the codec sees timestamps that start near zero. -1 means not yet set.
	 */
	private long mDtsOffset = -1l;
	private long mLastPts = -1l;
	private long mLastDts = 0;
	/**
	 * Number of frames held back before one is handed out once reordering is on. It only grows,
	 * from the gap computed in enqueueInputBuffer.
	 */
	private int mCacheSize = 1;
	/**
	 * Static per-MIME-type caches that let the next instance on the same surface pick up the
	 * codec, DTS offset and enqueued count left by close().
	 */
	private static HashMap sOuputsPerType = new HashMap();
	/**
	 * Decoded frames not yet handed out. Each is an Object[10] kept in ascending timestamp order
	 * by dequeueBuffer.
	 */
	private List mOutputs = new ArrayList();
	/**
	 * Output buffer indices handed to the caller and not yet returned through releaseBuffer;
	 * close() waits on this on old API levels.
	 */
	private HashMap mOutputed = new HashMap();
	/**
	 * Count of non-empty input buffers queued minus output frames received, used to decide whether
	 * more draining can yield a frame.
	 */
	private int mEnqueued = 0;
	private int mMaxInputSize = -1;
	private boolean mIsVideo = false;
	private boolean mStarted = false;
	private boolean mIsAvc = false;
	private boolean mIsADTS = false;
	private boolean mCodecStarted = false;
	private boolean mReorder = false;
	private boolean mGotPic = false;
	private static HashMap sMediaCodecPerType = new HashMap();
	private static HashMap sDtsOffsetPerType = new HashMap();
	private static HashMap sEnqueuedPerType = new HashMap();

	/**
	 * Before Lollipop, buffers are reached through the getInputBuffers/getOutputBuffers arrays and
	 * reset with stop() instead of reset().
	 */
	private static boolean sOldAPI = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	private SurfaceHolder mSurface = null;
	private HashMap mDtsToPts = new HashMap();
	/**
	 * Surface holder of the last closed instance. A new instance reuses cached codecs only if its
	 * holder and Surface match this one.
	 */
	private static WeakReference sCurrentSurface = null;
	
	private final static String TAG = "HardwareCodec";
	
	/**
	 * c'tor
	 * @param type MIME type of the decoded media
	 * @param surface Optional Surface where to render video frames
	 * @param schemeUUID Scheme used to encrypt, maybe null if unencrypted
	 * @param soId DRM init data for MediaCrypto, maybe null if unencrypted
	 * @param width Video Width (pass <=0 for audio)
	 * @param height Video Height (pass <=0 for audio)
	 * @param sampleRate Audio sampling frequency
	 * @param channelCount Number of audio channels
	 * @param codec_tag codec tag, 1212367169 if AAC-HE, 15/0 if ADTS
	 * @param extradata extradata (maybe null)
	 */
	public HardwareCodec(String type, SurfaceHolder surface, UUID schemeUUID, byte[] soId, 
			int width, int height, int sampleRate, int channelCount, int codec_tag, ByteBuffer extradata) throws Exception {
		
		// Stays true only when the cached codecs were configured for this very surface holder and
		// Surface object.
		boolean reuse = true;
		
		mType = type;
		mFormat = new MediaFormat();
		
		mSurface = surface;
		
		if(schemeUUID != null && soId != null) {
			mCrypto = new MediaCrypto(schemeUUID, soId);
		} else {
			mCrypto = null;
		}
		
		// mime type
		prepareMediaFormat(type, width, height, sampleRate, channelCount, codec_tag, extradata);
		
		// if we keep or release the previous codecs
		if(sCurrentSurface == null || sCurrentSurface.get() == null || sCurrentSurface.get() != surface || ((SurfaceHolder)sCurrentSurface.get()).getSurface() != surface.getSurface()) {
			reuse = false;
		}
		
		// go ahead
		if(!reuse) {
			// A different surface invalidates every cached codec, so all are released and their
			// saved state dropped before any lookup.
			for(MediaCodec codec : (Collection<MediaCodec>)sMediaCodecPerType.values()) {
				codec.release();
			}
			sMediaCodecPerType.clear();
			sDtsOffsetPerType.clear();
			sEnqueuedPerType.clear();
			sOuputsPerType.clear();
		}
		
		// get old DTS offset
		Long prev_offset = (Long) sDtsOffsetPerType.remove(type);
		// remove() takes ownership of the cached entries, so no later instance can get the same
		// codec while this one holds it.
		Integer prev_enqueued = (Integer) sEnqueuedPerType.remove(type);
		
		// check if we have something in memory
		MediaCodec c = (MediaCodec) sMediaCodecPerType.remove(type);
		if(c != null) {
			// reuse
			try {
				// A cached codec was already started. On the old API its buffer arrays must be
				// fetched again, because this instance has not seen them yet.
				if(sOldAPI) {
					mInputBuffers = c.getInputBuffers();
					mOutputBuffers = c.getOutputBuffers();
				}
				mCodec = c;
				mCodecStarted = true;
				if(prev_offset != null) {
					mDtsOffset = prev_offset;
				}
				if(prev_enqueued != null) {
					mEnqueued = prev_enqueued;
				}
			} catch(Exception e) {
				Log.e(TAG, "exception when trying to reuse codec: " + e.getMessage());
				e.printStackTrace();
			} finally {
				// mCodec is still null only if the reuse block threw, and then the orphaned cached
				// codec is released instead of leaking.
				if(mCodec == null) {
					// release codec, something went wrong
					c.release();
				}
			}	
		}
		
		if(mCrypto != null) {
			mEncrypted = true;
		}
		
		// No usable cached codec, so a fresh one is created and configured but not started.
		// start() happens on the first enqueue, because mCodecStarted is false.
		if(mCodec == null) {
			// create mediacodec
			mCodec = MediaCodec.createDecoderByType(type);
			try {
				// Only video gets the surface; audio and a null holder decode into byte buffers. A
				// configure failure releases the codec and surfaces as a plain Exception.
				mCodec.configure(mFormat, (surface != null && mIsVideo == true) ? surface.getSurface() : null, mCrypto, 0);
			} catch(Exception e) {
				mCodec.release();
				e.printStackTrace();
				
				throw new Exception("could not init codec " + e.getMessage());
			}
		}
	}
	
	/**
	 * clears all the codecs we hold in memory
	 */
	protected static void clearCodecs() {
		// Releases every cached codec and forgets the saved offsets and counts, so the next
		// constructor always creates a new decoder.
		for(MediaCodec codec : (Collection<MediaCodec>)sMediaCodecPerType.values()) {
			codec.release();
		}
		sMediaCodecPerType.clear();
		sDtsOffsetPerType.clear();
		sEnqueuedPerType.clear();
		sOuputsPerType.clear();
	}
	
	/**
	 * Dequeues output buffers
	 */
	private void dequeueBuffer(int timeout) {
		// Loops on dequeueOutputBuffer until it stores one frame in mOutputs, sees end of stream,
		// or gets a negative status other than format change or buffer change. Format and buffer
		// changes are absorbed and the loop polls again.
		MediaCodec.BufferInfo buf_info = new MediaCodec.BufferInfo();
		int idx = MediaCodec.INFO_TRY_AGAIN_LATER;
		boolean doing = true;
		
		while(doing) {
			try {
				// A negative timeout blocks, 0 polls, and positive values wait that many
				// microseconds. decodeFrame passes the packet duration here.
				idx = mCodec.dequeueOutputBuffer(buf_info, timeout);
			} catch(IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "Illegal state exception when calling dequeue: " + e.getMessage());
				
				// The codec is in an unusable state. It is stopped or reset, configured again from
				// mFormat and left unstarted, so the next enqueue calls start(). All per-stream
				// state goes back to its initial values, and SPS/PPS will be sent again.
				mEnqueued = 0;
				if(mCodec != null) {
					if(sOldAPI) {
						mCodec.stop();
					} else {
						mCodec.reset();
					}
					mOutputFormat = null;
					try {
						mCodec.configure(mFormat, (mSurface != null && mIsVideo) ? mSurface.getSurface() : null, mCrypto, 0);
                        mEndOfStreamSignaled = false;
                        mEndOfStreamReceived = false;
                        mStarted = false;
                        mCodecStarted = false;
                        mMaxInputSize = -1;
                        mEnqueued = 0;
                        mOutputs.clear();
                        mDtsOffset = -1;
                        mLastPts = -1;
                        mSentPPS = false;
					} catch(Exception e2) {
						e2.printStackTrace();
					}
				}
				break;
			}

			// Cached so width and height can be read for each frame; it is also fetched lazily
			// below if no format change was reported first.
			if(idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mOutputFormat = mCodec.getOutputFormat();
			} else if(idx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// On newer APIs buffers are fetched by index, so only the old array-based API
				// needs the replaced array. Frames still pending refer to the old array, so they
				// are dropped.
				if(sOldAPI) {
					if(mOutputs.size() > 0) {
						mOutputs.clear();
					}
					// output buffers were replaced by the codec
					mOutputBuffers = mCodec.getOutputBuffers();
				}
			} else if(idx < 0) {
				// INFO_TRY_AGAIN_LATER ends the loop quietly. Any other negative status is logged
				// and also ends it.
				doing = false;
				if(idx != MediaCodec.INFO_TRY_AGAIN_LATER) {
					Log.i(TAG, "got an error result: " + idx);
					break;
				}
			} else {
				if(sOldAPI && mOutputBuffers == null) {
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				if(mOutputFormat == null) {
					mOutputFormat = mCodec.getOutputFormat();
				}
				
				// handle EOS
				if((buf_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
					// The end-of-stream buffer carries no frame and is given straight back to the
					// codec without rendering.
					mEndOfStreamReceived = true;
					releaseBuffer(idx, false);
					doing = false;
				} else {
					// The frame is not copied. The caller reads it from the codec's own buffer
					// until the index in slot 8 is released.
					final ByteBuffer buf = sOldAPI ? mOutputBuffers[idx] : mCodec.getOutputBuffer(idx);
					
					Object[] result = new Object[10];
					// Restores the caller's timeline. With an offset of 5000000 and a codec time
					// of 40000, the frame is stamped 5040000.
					result[3] = buf_info.presentationTimeUs + mDtsOffset;
					if(result[3] != null) {
						// A timestamp lower than the previous output means the decoder emits
						// frames out of display order. From then on decodeFrame holds frames back
						// to sort them.
						if(mLastPts >= 0 && ((Long)result[3]) < mLastPts) {
							mReorder = true;
							Log.w(TAG, "will need to reorder our frames ourselves: last was " + ((Long)result[3]) + " and we got " + ((Long)result[3]) + " (" + buf_info.presentationTimeUs + " + " + mDtsOffset + " )");
						}
						mLastPts = (Long) result[3];
						mGotPic = true;
					}
					// Slot layout read by decodeFrame's caller: 0 buffer, 1 offset, 2 size, 3
					// timestamp, 4 flags, 5 and 6 width and height (null for audio), 7 this
					// decoder, 8 buffer index, 9 output format.
					result[0] = buf;
					result[1] = buf_info.offset;
					result[2] = buf_info.size;
					result[4] = buf_info.flags;
					// Width and height come from the output format, which can differ from the
					// configured size after a format change.
					result[5] = mIsVideo ? mOutputFormat.getInteger(MediaFormat.KEY_WIDTH) : null;
					result[6] = mIsVideo ? mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT) : null;
					result[7] = this;
					result[8] = Integer.valueOf(idx);
					result[9] = mOutputFormat;
					
					// add in our stack, sorted by pts
					int insert;
					// Scans back from the tail for the last frame whose timestamp is not above the
					// new one. With pending timestamps [10, 30] and a new 20, the scan stops at
					// index 0 and the frame goes in at 1, giving [10, 20, 30].
					for(insert = mOutputs.size()-1; insert >= 0; insert--) {
						Long last = (Long) ((Object[])mOutputs.get(insert))[3];
						if(last <= (Long) result[3]) {
							break;
						} else {
							Log.w(TAG, "last obtained pts was " + last + " but current one is " + result[3]);
						}
					}
					// The common in-order case appends; otherwise the frame is inserted after the
					// found position, or at the head if every pending frame is later.
					if(insert + 1 == mOutputs.size()) {
						mOutputs.add(result);
					} else {
						Log.w(TAG, "reordering output frame");
						mOutputs.add(insert + 1, result);
					}
					// One queued input has produced a frame, which balances the increment made
					// when that input was queued.
					mEnqueued--;
					doing = false;
				}
			}
		}
	}
	
	/**
	 * Enqueues a mediaplayer compatible MediaBuffer in the codec
	 */
	private boolean enqueueInputBuffer(ByteBuffer in, MediaCodec.CryptoInfo crypto_info, long size, long timeStamp, long duration, int is_key_frame, int droppable, int[] drop) {
		// Returns true when the packet is used up: queued, queued empty, sent as end of stream or
		// discarded. Returns false when no input buffer was free within 10 ms, or after an ADTS
		// header caused a reconfigure.
		boolean result = false;
    	int buf_idx = -1, flags = 0, index = 0, nalIndex = 0;
    	boolean dropped = false;
    	
    	// key frame flag
    	if(is_key_frame == 1) {
    		// Value 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME (formerly BUFFER_FLAG_SYNC_FRAME).
    		flags = 1;
    	}
    	
    	// Per-subsample clear and encrypted byte counts, built alongside the output. They replace
    	// the caller's counts because start codes change the layout.
    	ArrayList encryptedList = new ArrayList();
    	ArrayList clearList = new ArrayList();
    	
        // Starting is delayed until the first packet, so it runs after construction, after the
        // reset in dequeueBuffer and after the ADTS reconfigure. If start fails, the packet is
        // reported as consumed and thrown away.
        if(!mCodecStarted) {
        	try {
        		mCodec.start();
        		mCodecStarted = true;
            	if(sOldAPI) {
            		mInputBuffers = mCodec.getInputBuffers();
        	    	mOutputBuffers = mCodec.getOutputBuffers();
            	}
        	} catch(Exception e) {
        		Log.e(TAG, "could not start codec !!, dumping packet");
        		return true;
        	}
        }
        
        try {
        	// Waits up to 10 ms for an input slot. An IllegalStateException leaves buf_idx at -1,
        	// so the method returns false.
        	buf_idx = mCodec.dequeueInputBuffer(10000);
        } catch(IllegalStateException e) {
        	Log.e(TAG, "Illegal state Exception when calling dequeue buffer: " + e.getMessage());
        }

        if(buf_idx >= 0) {
        	ByteBuffer buf = sOldAPI ? mInputBuffers[buf_idx] : mCodec.getInputBuffer(buf_idx);
        	
			// Old-API buffers are reused arrays whose position and limit must be reset before
			// writing from position 0.
			if(sOldAPI){
				buf.clear();
			}
        	// last packet ?
        	if(in == null) {
    			// A null packet is the end-of-stream marker: an empty buffer with only the EOS
    			// flag.
    			mCodec.queueInputBuffer(buf_idx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        		result = true;
        	}
        	else {
	        	// handle some special cases
	        	if(mIsAvc) {
	        		int numClear = 0;
	        		// The first packet after start or flush is prefixed with SPS and PPS as Annex
	        		// B units, each counted as a fully clear subsample.
	        		if(!mSentPPS) {
	        			// send SPS/PPS
	        			mSPS.clear();
	        			mPPS.clear();
	        			
	        			buf.put((byte) 0);
	        			buf.put((byte) 0);
	        			buf.put((byte) 0);
	        			buf.put((byte) 1);
	        			buf.put(mSPS);
	        			// With a 20-byte SPS the position is 24, so the first clear count is 24.
	        			numClear = buf.position();
	        			clearList.add(numClear);
	        			encryptedList.add(0);
	        			
	        			buf.put((byte) 0);
	        			buf.put((byte) 0);
	        			buf.put((byte) 0);
	        			buf.put((byte) 1);
	        			buf.put(mPPS);
	        			// Continuing that example, a 6-byte PPS moves the position to 34, and the
	        			// second clear count is 34 − 24 = 10.
	        			numClear = buf.position() - numClear;
	        			clearList.add(numClear);
	        			encryptedList.add(0);
	        			
	        			// Two subsamples are already used, so the packet's own NAL units are
	        			// counted from index 2.
	        			index = 2;
	        		}
	        		
		        	// get length, set 4 bytes start code and send data
	        		while(in.remaining() > 0) {
	        			// Each NAL unit is a big-endian length prefix of mNalUnitLengthSize bytes
	        			// followed by the payload.
	        			int length = 0;
	        			
	        			if(mNalUnitLengthSize == 4) {
	        				length = in.getInt();
	        			} else if(mNalUnitLengthSize == 2) {
	        				length = in.getShort() & 0xffff;
	        			} else {
	        				// Other prefix sizes are assembled byte by byte. For a 3-byte prefix
	        				// 00 01 02 the length is (1 << 8) + 2 = 258.
	        				byte[] io_buf = new byte[mNalUnitLengthSize];
	        				in.get(io_buf);
	        				for(int i=0; i<mNalUnitLengthSize; i++) {
	        					length += ((io_buf[i] & 0xff) << ((mNalUnitLengthSize-i-1)*8));
	        				}
	        			}
	        			// A negative length or one past the packet end stops the loop, and the NAL
	        			// units already copied are still queued.
	        			if(length < 0 || length > in.remaining()) {
	        				Log.w(TAG, "invalid size for NAL unit: " + length);
	        				break;
	        			}
	        			
	        			// check for NAL type, allow dropping if too much queued, allow IDR
	        			boolean dropNAL = false;
	        			// Parsing is skipped only after the stream has started with a negative
	        			// droppable. decodeFrame passes 0, so its packets are always parsed.
	        			if(mStarted && droppable < 0) {
	        				dropNAL = false;
	        			} else {
		        			// At most 16 header bytes are copied. The mark makes the finally block
		        			// rewind the input to the start of the payload.
		        			byte[] io_buf = new byte[Math.min(length, 16)];
		        			H264BitReader bis = null;
		        			try {
		        				in.mark();
		        				in.get(io_buf);
			        			bis = new H264BitReader(new ByteArrayInputStream(io_buf));
								// The low five bits of the first payload byte are the NAL unit
								// type.
								int forbidden_zero = bis.readByte() & 0x1f;
								
								// Type 5 (IDR) starts the stream and fixes the timestamp offset on
								// the first one. Type 1 slices are checked for dropping, and other
								// types pass through.
								switch(forbidden_zero) {
								case 5: // IDR
	        						mStarted = true;
	        						// Only the first IDR since construction, reset or flush sets
	        						// the offset, so every later timestamp shares one base.
	        						if(mDtsOffset == -1) {
	        							mDtsOffset = timeStamp;
	        						}
		        					break;
								case 1:
									// non-IDR slice
									// NAL unit is preceded by exponential golomb encoded first_mb_in_slice
									bis.readUE();
									// slice type
									forbidden_zero = bis.readUE();
									if(forbidden_zero > 4) {
										forbidden_zero -= 5;
									}
									switch(forbidden_zero) {
									// P frames
									case 0:
										// P slices are kept unless droppable reaches 32, the
										// highest threshold here.
										if(droppable >= 32) {
											dropNAL = true;
										}
										break;
									// B frames
									case 1:
										// B slices have the lowest threshold, 16, so they are the
										// first dropped.
										if(droppable >= 16) {
											dropNAL = true;
										}
										break;
									// I frames
									case 2:
										if(droppable >= 24) {
											dropNAL = true;
										}
										break;
									}
									break;
								default:
			            			break;
								}
								
								// The input skips past the payload and is marked there. The
								// finally block's reset then lands after the dropped unit, and
								// continue moves on to the next length prefix.
								if(dropNAL) {
									in.reset();
									in.position(in.position()+length);
									in.mark();
									dropped = true;
									continue;
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// reset mark
								in.reset();
								// nalIndex counts every parsed NAL unit, including dropped ones,
								// so it indexes the caller's per-NAL crypto counts.
								nalIndex++;
								if(bis != null) {
									try {
										bis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
	        			}
	        			
	        			// add 4 bytes start marker
	        			buf.put((byte) 0);
	        			// The length prefix is replaced by a 4-byte start code, whatever
	        			// mNalUnitLengthSize was.
	        			buf.put((byte) 0);
	        			buf.put((byte) 0);
	        			buf.put((byte) 1);
	        			
	        			// A second bound check against capacity. Here the whole packet is
	        			// discarded, unlike the earlier check, which kept what had been copied.
	        			if((in.position()+length) > in.capacity()) {
	        				Log.e(TAG, "error of input size for this packet");
	        				return true;
	        			} else {
	        				try {
	        					// The limit makes put() copy exactly this NAL unit; it is widened
	        					// again after the copy.
	        					in.limit(in.position()+length);
	        				} catch(Exception e) {
	        					e.printStackTrace();
	        					Log.e(TAG, "error setting limit on input, position is " + in.position() + ", size to add is " + length + " and capacity is " + in.capacity());
	        				}
	        			}
	        			
	        			// add data
        				buf.put(in);
        				// One output subsample per copied NAL unit, added to the two SPS/PPS
        				// subsamples if those were written.
        				index++;
        				
        				if(crypto_info != null) {
        					// The clear count grows by the start code's size minus the prefix it
        					// replaced. With a 2-byte prefix and 10 clear bytes, the subsample has
        					// 4 + 10 − 2 = 12 clear bytes.
        					clearList.add((4 + crypto_info.numBytesOfClearData[nalIndex-1] - mNalUnitLengthSize));
        					encryptedList.add(crypto_info.numBytesOfEncryptedData[nalIndex-1]);
        				}
        				
        				// reset limit
        				in.limit(in.capacity());
	        		}
	        	} else {
	        		// ADTS audio is inspected before the stream starts. Later frames are checked
	        		// only for their sync bytes and then passed on with their headers.
	        		if(!mIsVideo && mIsADTS){
		        		// At most 9 header bytes are read. The mark lets the input be rewound to
		        		// the frame start.
		        		int pos = in.remaining();
		        		in.mark();
		        		
						byte[] thang = new byte[Math.min(pos, 9)];
		        		try {
		        			in.get(thang);
		        			BitReader bis = new BitReader(new ByteArrayInputStream(thang));
							int involved = bis.readByte();
							// The first byte must be 0xff. Otherwise an empty buffer is queued and
							// the frame is discarded.
							if(involved != 0xff) {
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(buf_idx, 0, 0, 0, 0);
								return true;
							}
							// Accepted only when the second byte's top nibble is 15 and the two
							// layer bits are zero.
							involved = bis.readByte();
							// assuming MPEG4
							if((involved >> 4) == 15 && (involved & 0x06) == 0) {    					
								// The first header drives setup: it is parsed into an
								// AudioSpecificConfig, the codec is reconfigured, and false is
								// returned so the caller retries with a freshly started codec.
								if(!mStarted) {
									int mpeg_id = (involved>>3)&1; // MPEG ID (1 if mpeg2, 0 if mpeg4)
									boolean protection_absent = (involved&0x01) == 1;
									involved = bis.readByte();
									// The 2-bit profile plus one gives the object type, so a
									// profile field of 1 gives type 2.
									int object_type = (involved>>6) + 1;
									int freq_index = (involved>>2)&0xf;
									// The 3-bit channel configuration spans two bytes: its top bit
									// is the last bit of this byte, and the two low bits are the
									// top of the next byte.
									int channels = involved&1;
									involved = bis.readByte();
									channels <<= 2;
									channels |= (involved>>6);
									
									Log.i(TAG, "AAC object type is " + object_type + ", freq_index is " + freq_index + ", channels " + channels);
									
									// Indexes 12 to 15 fall outside the table and keep 44100.
									int frequency = 44100;
									// get frequency
				    				switch(freq_index){
				    				case 0:
				    					frequency = 96000;
				    					break;
						    		case 1:
						    			frequency = 88200;
						    			break;
						    		case 2:
						    			frequency = 64000;
						    			break;
						    		case 3:
						    			frequency = 48000;
						    			break;
						    		case 4:
						    			frequency = 44100;
						    			break;
						    		case 5:
						    			frequency = 32000;
						    			break;
						    		case 6:
						    			frequency = 24000;
						    			break;
						    		case 7:
						    			frequency = 22050;
						    			break;
						    		case 8:
						    			frequency = 16000;
						    			break;
						    		case 9:
						    			frequency = 12000;
						    			break;
						    		case 10:
						    			frequency = 11025;
						    			break;
						    		case 11:
						    			frequency = 8000;
						    			break;
				    				}
				    				
				    				// create PS
				    				ByteArrayOutputStream bos = new ByteArrayOutputStream(2);
				    				
				    				// First config byte: 5-bit object type then the top 3 bits of
				    				// the frequency index. Type 2 with index 4 gives 0x12.
				    				bos.write(((freq_index>>1)&7) | (object_type&0x1f) << 3);
				    				
				    				// Object type 5 gets an extended frequency index three below
				    				// the base one, the doubled rate: index 6 (24000) becomes 3
				    				// (48000).
				    				if(object_type == 5) {
				    					// need HE signalling
				    					int ext_freq_index = freq_index-3;
				    					
				    					bos.write(((channels&0xf) << 3) | ((freq_index&1) << 7) | ((ext_freq_index >> 1)&7));
				    					bos.write((1 << 3) | ((ext_freq_index&1) << 7));
				    					bos.write(0);
				    				} else {
				    					// Second config byte: low bit of the frequency index then
				    					// 4 bits of channel configuration. Index 4 with 2 channels
				    					// gives 0x10.
				    					bos.write(((freq_index&1) << 7) | ((channels&0xf) << 3));
				    				}
				    				
				    				byte[] conf = bos.toByteArray();
				    				Log.i(TAG, "conf is " + conf[0] + " " + conf[1]);
				    				mFormat.setByteBuffer("csd-0", ByteBuffer.wrap(conf));

				    				Log.i(TAG, "frequency is " + frequency + " with " + channels + " channels");
				    				mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, frequency);
				    				mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
				    				// Applying the new csd-0 and sample rate needs a stop or reset
				    				// and configure. The codec stays unstarted until the next call
				    				// starts it.
				    				if(sOldAPI) {
				    					mCodec.stop();
				    				} else {
				    					mCodec.reset();
				    				}
				    				mCodec.configure(mFormat, null, mCrypto, 0);
				    				mCodecStarted = false;
				    				mOutputFormat = null;
				    				mStarted = true;
				    				
				    				// don't send too much already
				    				return false;
								}
								// reset
								in.reset();
								in.reset();
							} else {
								// failed to parse
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(buf_idx, 0, 0, 0, 0);
								return true;
							}
						} catch (Exception e) {
							// reset
							in.reset();
							Log.w(TAG, "error parsing ADTS");
						}
		        	}
		        	
		        	// Non-AVC streams have no IDR to wait for, so the first packet starts them.
		        	if(!mStarted) {
		        		mStarted = true;
		        	}
		        	
		        	// data is passed as is for non AVC streams
		        	buf.put(in);
	        	}
	        	
	        	// Until the stream starts, and whenever any NAL unit was dropped, the packet goes
	        	// to the codec as an empty buffer instead.
	        	if(mStarted && !dropped) {
					if(!mSentPPS) {
						mSentPPS = true;
					}	
					// Tracks how far timestamps run ahead of the size argument, in frame
					// durations. With timeStamp 4000, size 1000 and duration 1000, inc is 3 and
					// the hold-back cache grows to 4 frames.
					if((timeStamp > size) && (duration > 0)) {
						long inc = (timeStamp - size) / duration;
						if((int)inc+1 > mCacheSize) {
							mCacheSize = (int)inc+1;
						}
					}
	        		try{	    			
		    			// pass to codec
		    			if(mEncrypted) {
		    				// Packets without subsample data, such as non-AVC ones, become one
		    				// subsample that encrypts everything written.
		    				if(index == 0) {
		    					index = 1;
		    					clearList.add(0);
		    					encryptedList.add(buf.position());
		    				}
		    				if(crypto_info != null) {
			    				crypto_info.numSubSamples = index;
			    				crypto_info.numBytesOfClearData = new int[index];
			    	    		for(int i=0; i<index; i++) {
			    	    			crypto_info.numBytesOfClearData[i] = (Integer) clearList.get(i);
			    	    		}
			    	    		crypto_info.numBytesOfEncryptedData = new int[index];
			    	    		for(int i=0; i<index; i++) {
			    	    			crypto_info.numBytesOfEncryptedData[i] = (Integer) encryptedList.get(i);
			    	    		}
		    				}
							// Encrypted packets take their size from crypto_info's subsample
							// counts, not from buf.position().
							mCodec.queueSecureInputBuffer(buf_idx, 0, crypto_info, timeStamp-mDtsOffset, flags);
		    			} else {
		    				mCodec.queueInputBuffer(buf_idx, 0, buf.position(), timeStamp-mDtsOffset, flags);
		    			}
		    			// Empty writes are not counted, because they produce no output frame to
		    			// balance the count.
		    			if(buf.position() > 0) {
		    				mEnqueued++;
		    			}
	    				result = true;
	        		} catch(Exception e) {
	        			e.printStackTrace();
	        			Log.e(TAG, "could not enqueue buffer: " + e.getMessage());
	        			try {
	        				// Returns the dequeued slot as an empty buffer so it is not lost.
	        				// Crypto errors are then rethrown and become -105 in decodeFrame.
	        				mCodec.queueInputBuffer(buf_idx, 0, 0, timeStamp-mDtsOffset, 0);
	        			} catch(Exception ex) {
	        				
	        			}
	        			if(e instanceof MediaCodec.CryptoException) {
	        				throw e;
	        			}
	        		}
        		} else {
        			try {
        				// Skipped packets are queued empty. Dropped ones keep their timestamp and
        				// are reported through drop[0].
        				mCodec.queueInputBuffer(buf_idx, 0, 0, dropped ? timeStamp-mDtsOffset : 0, 0);
        			} catch(Exception e) {
        				e.printStackTrace();
        				Log.e(TAG, "Exception when queuing empty buffer");
        			}
        			if(dropped) {
        				drop[0] = 1;
        			}
        			result = true;
        		}
        	}
        }
        
		return result;
	}
	
	/**
	 * Sets csd-0 from the extradata when there is any. Otherwise it builds an AudioSpecificConfig
	 * from the sample rate and channel count, and the codec tag selects ADTS input or object type
	 * 5.
	 */
	private void extractAACInfo(MediaFormat format, int codec_tag, ByteBuffer extradata) {
		if(extradata == null || extradata.capacity() <= 0) {
			// check codec tag
			if(codec_tag == 15 || codec_tag == 0) {
				mIsADTS = true;
				format.setInteger("is-adts", 1);
			}
			Log.w(TAG, "missing AAC codec config, trying to make one, codec_tag is " + codec_tag);
			
			// build our own codec config from sample rate and channels
			int freq = format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			int freqIdx = 4, object_type = 2, ext_freq_index = 7;
			

			// set signaling
			if(codec_tag == 1212367169) {
				Log.i(TAG, "This is AAC-HE (maybe V2), sample_rate is " + freq + ", channels=" + channels);
				object_type = 5;
			} else {
				Log.i(TAG, "trying with AAC-LC, sample_rate is " + freq + ", channels=" + channels);				
			}
			
			// set frequency
			switch(freq){
			case 96000:
				freqIdx = 0;
				break;
	    		case 88200:
	    			freqIdx = 1;
	    			break;
	    		case 64000:
	    			freqIdx = 2;
	    			break;
	    		case 48000:
	    			freqIdx = 3;
	    			break;
	    		case 44100:
	    			freqIdx = 4;
	    			break;
	    		case 32000:
	    			freqIdx = 5;
	    			break;
	    		case 24000:
	    			freqIdx = 6;
	    			break;
	    		case 22050:
	    			freqIdx = 7;
	    			break;
	    		case 16000:
	    			freqIdx = 8;
	    			break;
        }

			// try to guess 
			if(channels == 8) {
				channels = 7;
			} else if(channels == 7 || channels > 8) {
				throw new InvalidParameterException("Do not support that many channels");
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream(2);
			
			bos.write(((freqIdx>>1)&7) | (object_type&0x1f) << 3);
			
			if(object_type == 5) {
				// need HE signalling
				switch(freq*2){
				case 96000:
					ext_freq_index = 0;
					break;
		    		case 88200:
		    			ext_freq_index = 1;
		    			break;
		    		case 64000:
		    			ext_freq_index = 2;
		    			break;
		    		case 48000:
		    			ext_freq_index = 3;
		    			break;
		    		case 44100:
		    			ext_freq_index = 4;
		    			break;
		    		case 32000:
		    			ext_freq_index = 5;
		    			break;
		    		case 24000:
		    			ext_freq_index = 6;
		    			break;
		    		case 22050:
		    			ext_freq_index = 7;
		    			break;
		    		case 16000:
		    			ext_freq_index = 8;
		    			break;
		    		default:
		    			ext_freq_index = 4;
		    			break;
				}
				
				bos.write(((channels&0xf) << 3) | ((freqIdx&1) << 7) | ((ext_freq_index >> 1)&7));
				bos.write((1 << 3) | ((ext_freq_index&1) << 7));
				bos.write(0);
			} else {
				bos.write(((freqIdx&1) << 7) | ((channels&0xf) << 3));
			}
			
			byte[] conf = bos.toByteArray();
			Log.i(TAG, "conf is " + conf[0] + " " + conf[1]);
			ByteBuffer csd = ByteBuffer.wrap(conf);
			format.setByteBuffer("csd-0", csd);
		} else {
			format.setByteBuffer("csd-0", extradata);
		}
	}
	
	/**
	 * Parses avcC extradata, whose first byte must be 1, into SPS and PPS buffers and the NAL
	 * length-prefix size, and marks the stream as length-prefixed AVC. Any other first byte leaves
	 * the format untouched.
	 */
	private void extractH264Info(MediaFormat format, ByteBuffer extradata) {
		if(extradata.get(0) == 1) {
    		// AVC1
    		if(extradata.capacity() < 7) {
    			throw new InvalidParameterException("Extradata too small");
    		}
    		ByteBuffer csd0 = null, csd1 = null;
    		mIsAvc = true;
    		// The low two bits of byte 4 hold the prefix size minus one, so 0xFF gives 4.
    		mNalUnitLengthSize = (extradata.get(4)&3)+1;
	    	// Byte 5's low five bits count SPS entries. Each is a 2-byte big-endian size followed
	    	// by the data, starting at offset 6.
	    	int spsCount = (extradata.get(5)&0x1f);
	    	int ppsCount = 0;
	    	extradata.position(6);
	    	for(int i=0; i<spsCount; i++) {
	    		short size;
	    		byte[] array;
	    		
	    		size = extradata.getShort();
	    		csd0 = ByteBuffer.allocateDirect(size);
	    		csd0.order(ByteOrder.BIG_ENDIAN);
	    		array = csd0.array();
	    		extradata.get(array, csd0.arrayOffset(), size);
	    		// Only the last SPS and last PPS are kept. The count byte between the two lists is
	    		// read after the SPSs.
	    		mSPS = csd0;
	    	}
	    	ppsCount = (int) extradata.get();
	    	for(int i=0; i<ppsCount; i++) {
	    		short size;
	    		byte[] array;
	    		
	    		size = extradata.getShort();
    			csd1 = ByteBuffer.allocateDirect(size);
    			csd1.order(ByteOrder.BIG_ENDIAN);
    			array = csd1.array();
	    		extradata.get(array, csd1.arrayOffset(), size);
	    		mPPS = csd1;
	    	}
    		
	    	// Rewinds both buffers so they can be copied in full into the first input packet.
	    	if(mSPS != null && mPPS != null) {
	    		mSPS.clear();
	    		mPPS.clear();
	    	}
    	}
	}
	
	/**
	 * Fills mFormat before the codec is configured. H.264 gets default 1920x1080 dimensions and
	 * extradata parsing, and AAC gets rate, channels and csd-0. Parse errors are logged, never
	 * thrown.
	 */
	private void prepareMediaFormat(String type, int width, int height, int sample_rate, int channel_count, int codec_tag, ByteBuffer extradata) {
		mFormat.setString(MediaFormat.KEY_MIME, type);
		if(MIME_TYPE_H264.equalsIgnoreCase(type)) {
			mIsVideo = true;
			if(width > 0) {
				mFormat.setInteger(MediaFormat.KEY_WIDTH, width);
			} else {
				mFormat.setInteger(MediaFormat.KEY_WIDTH, 1920);
			}
			if(height > 0) {
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
			} else {
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, 1080);
			}
			// setup optimal max sizes
			mFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, Math.max(1920, width));
			mFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, Math.max(1080, height));
			if(extradata != null) {
				try {
					extractH264Info(mFormat, extradata);
				} catch(Exception e) {
					e.printStackTrace();
					Log.e(TAG, "error extracting H264 info!");
				}
			}
		} else if(MIME_TYPE_AAC.equalsIgnoreCase(type)) {
			mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sample_rate);
			mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel_count);
			try {
				extractAACInfo(mFormat, codec_tag, extradata);
			} catch(Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error extracting AAC info!");
			}
		}
	}
	
	/**
	 * close the codec
	 */
	@TargetApi(19)
	public void close() {
		// release MediaCodec
		try {
			// give back decoded frames that were never handed out
			while(mOutputs.size() > 0) {
				// Frames that were decoded but never handed out are given back without rendering.
				Object[] out = (Object[]) mOutputs.remove(0);
				releaseBuffer((Integer) out[8], false);
			}
			// On API 18 and lower, or if the codec never started, the codec is released here and
			// so not cached for reuse.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 || !mCodecStarted) {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					int i=0;
					// Waits at most about 100 ms for handed-out buffers to come back through
					// releaseBuffer.
					while(i++ < 100 && mOutputed.size() > 0) {
						// wait before releasing codec, or it might crash
						try {
							Thread.sleep(1l);
						} catch(Exception e) {
							
						}
					}			
				}
				mCodec.release();
				mCodec = null;
			}
		}catch(Exception e) {
			try {
				e.printStackTrace();
				Log.e(TAG, "stopping codec because of exception for capabilities for type " + mType);
				
				mCodec.release();
				mCodec = null;
			} catch(Exception e2) {
				e2.printStackTrace();
				return;
			}
		}
		
		try {
			// An older cached codec of this type is released, and this codec, if still alive, is
			// stored with its timestamp offset and queued count for the next instance.
			MediaCodec codec = (MediaCodec) sMediaCodecPerType.remove(mType);
			sDtsOffsetPerType.remove(mType);
			sEnqueuedPerType.remove(mType);
			sOuputsPerType.remove(mType);
			// store the codec for reuse
			if(codec != null) {
				codec.release();
			}
			if(mCodec != null) {
				sMediaCodecPerType.put(mType, mCodec);
				sDtsOffsetPerType.put(mType, mDtsOffset);
				sEnqueuedPerType.put(mType, mEnqueued);
			}
			// Remembers this surface, so the next constructor can check whether its cached codecs
			// fit.
			sCurrentSurface = new WeakReference(mSurface);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * decodes a frame from input ByteBuffer (starting at buf_offset and pass a pts/dts)
	 * outputs data in output[]
	 */
	public int decodeFrame(ByteBuffer in, MediaCodec.CryptoInfo crypto_info, long size, long timeStamp, long duration, int is_key_frame, int droppable, Object[] output) {
		// Returns 0 normally, -103 when the packet was not queued or the codec could not take it,
		// -104 when NAL units were dropped and -105 on a crypto error. A non-null output array
		// receives at most one frame in the slot layout built by dequeueBuffer.
		int result = 0;
		if(in != null) {
			// clear() sets position 0 and limit to capacity, so the whole buffer capacity is read
			// as the packet.
			in.clear();
		}
		
		// first dequeue if possible
		if(in != null) {
			// A frame already waiting is handed out first, and -103 is returned without queueing
			// this packet.
			if(mOutputs.size() >= 1) {
				Object[] values = (Object[]) mOutputs.remove(0);
				for(int i=0; i<values.length; i++) {
					output[i] = values[i];
				}
				mOutputed.put((Integer)values[8], true);
				return -103;
			}
		}
    	
		// then enqueue
        if(in != null) {
        		mDrop[0] = 0;

        		// enqueue first
        		try {
        			// droppable is fixed at 0 here, so no slices are dropped on this path.
        			if(!enqueueInputBuffer(in, crypto_info, size, timeStamp, duration, is_key_frame, 0, mDrop)) {
        				// With nothing queued, draining cannot yield a frame, so one dequeue is
        				// tried if the codec runs and the call returns.
        				if(mEnqueued <= 0) {
        					if(mCodecStarted) {
        						dequeueBuffer((int) duration);
        					}
        					return -103;
        				} else {
            				result = -103;
        				}
        			}
        		} catch(MediaCodec.CryptoException e) {
        			return -105;
        		} catch(Exception e) {
        			return -103;
        		}
		        // Audio drains once after each queued packet; video frames are drained by the -103
		        // loop below or on later calls.
		        if(result == 0 && !mIsVideo) {
					dequeueBuffer((int) duration);
	        	}
		        
		        // dequeue if no video output yet
		        int i = 0;
		        // Up to 10 more drains while no frame is pending after a failed enqueue.
		        while(mOutputs.size() == 0 && result == -103 && i++ < 10) {
	        		dequeueBuffer((int) duration);
	        	}
        } else {
        		// signal end of stream once, then dequeue
        		if(!mEndOfStreamSignaled && mCodecStarted) {
        			try {
        				mEndOfStreamSignaled = enqueueInputBuffer(null, null, 0, 0, 0, 0, 0, mDrop);
        			} catch(Exception e) {
        				e.printStackTrace();
        			}
        		}
        		// After EOS, drains up to 101 times at 1 ms each while queued inputs still owe a
        		// frame.
        		dequeueBuffer(1000);
        		int i = 0;
        		while(mOutputs.size() == 0 && mEnqueued > 0 && i++ < 100) {
        	        	dequeueBuffer(1000);
        	}	        
        }

        if(result == 0 && mDrop[0] > 0) {
        		result = -104;
		}
        
        // check if we got some data
        if((!mReorder || mEndOfStreamSignaled) && mOutputs.size() >= 1) {
        	Object[] values = (Object[]) mOutputs.remove(0);
        	for(int i=0; i<values.length; i++) {
        		output[i] = values[i];
			}
        	mOutputed.put((Integer)values[8], true);
        } else if(mReorder && mOutputs.size() >= mCacheSize) {
        		// try to reorder here
        		Object[] values = (Object[]) mOutputs.remove(0);
        		for(int i=0; i<values.length; i++) {
                	output[i] = values[i];
				}
        		mOutputed.put((Integer)values[8], true);
		}
        
		return result;
	}
	
	/**
	 * Drops pending frames, flushes the codec and resets the stream state, so the next packets
	 * must start again from an IDR and SPS/PPS are sent again. Does nothing if the codec never
	 * started.
	 */
	public void flush() {
		if(mCodecStarted) {
			try {
	        	mEndOfStreamSignaled = false;
	        	mEndOfStreamReceived = false;
	        	mStarted = false;
	        	mMaxInputSize = -1;
	        	mEnqueued = 0;
	        	// release decoding buffers if any
	        	while(mOutputs.size() > 0) {
	        		Object[] out = (Object[]) mOutputs.remove(0);
	        		if(out[8] != null) {
	        			releaseBuffer((Integer) out[8], false);
	        		}
	        	}
	        	mOutputs.clear();
				mCodec.flush();
				
				// reset enqueuing stuff
				mDtsOffset = -1;
				mLastPts = -1;
				mSentPPS = false;
			} catch(Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Returns an output buffer to the codec, rendering it to the surface when render is true, and
	 * removes the index from the handed-out set. Errors are only printed.
	 */
	public void releaseBuffer(int idx, boolean render) {
		try {
			if(mCodec != null) {
				mCodec.releaseOutputBuffer(idx, render);
			}
			mOutputed.remove(idx);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
