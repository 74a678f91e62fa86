/*
 * Decodes video from queued transport-stream segments with MediaCodec and paces the decoded frames
 * against a clock. The caller loops doWork: when no segment is held, it dequeues one from the
 * BufferManager and reports rebuffering transitions to the parent MediaEngine. On the first
 * segment, a format change or a discontinuity, it selects the video track and recreates the
 * decoder; otherwise the extractor just advances into the new data. Each pass then feeds at most
 * one sample to the codec and, unless that sample was empty, drains at most one output frame. A
 * master paces frames on its own wall clock and publishes its position in the parent, while a
 * slave sleeps, drops frames or switches to its own clock depending on its distance from that
 * position.
 */
package com.akamai.media.decoder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.upstream.ByteArrayNonBlockingInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaEngineVideoWorker implements IMediaEngineWorker {

	/**
	 * Limit on consecutive INFO_TRY_AGAIN_LATER results from dequeueOutputBuffer; the 101st in a
	 * row makes readOutputBuffer throw. Any other result, or dequeuing a new segment, resets the
	 * count.
	 */
	private static int MAX_TRY_AGAIN_LATER_CONSECUTIVE_MSGS = 100;
	private static int _bufferType = MediaBuffer.MEDIA_BUFFER_TYPE_VIDEO;
	private String TAG = "MediaEngineVideoWorker";
	private Surface _surface;
	private boolean _isMaster;
	private BufferManager _bufferManager;
	private MediaBuffer _buffer;
	private MediaEngine _parent;
	private boolean _rebuffering;
	private boolean _finished;
	private MediaCodec _codec;
	private ByteBuffer[] _codecInputBuffers;
	/**
	 * Index of a codec input buffer that has been dequeued but not yet queued, or -1 when none is
	 * held. It is kept across calls when a sample read returns zero bytes.
	 */
	private int _inIndex;
	private TSExtractor _tsExtractor;
	private long _currentPosition = 0;
	private Object syn = new Object();
	private ByteArrayNonBlockingInputStream _bufferData;
	/**
	 * True while a slave paces itself against the master's published position; false once it is
	 * close enough to follow its own clock. A master always uses its own clock.
	 */
	private boolean _externalSync;
	/**
	 * Presentation time in ms of the last frame paced on the internal clock; Long.MAX_VALUE forces
	 * the next frame to rebase the clock.
	 */
	private long _previousPT = Long.MAX_VALUE;
	private long	_consecutiveTryAgainLaterMsg = 0;
	private boolean _tsExtractorInitialized = false;
	/**
	 * Together with _currentStartTime, pairs a media time in ms with the wall-clock ms at which it
	 * was reached, forming the internal clock.
	 */
	private long _offset;
	private long _currentStartTime;
	/**
	 * Set when a segment had no video track; while set, doWork skips handleRebuffering, so no
	 * rebuffering events are sent.
	 */
	private boolean _videoContentNotPresent = false;

	
	public MediaEngineVideoWorker(MediaEngine parent, boolean isMaster, Surface surface) {
		_parent = parent;
		_isMaster = isMaster;
		_surface = surface;
		_bufferManager = new BufferManager();
        _inIndex = -1;
        _rebuffering = false;
        _finished = false;
        _externalSync = true;
        _previousPT = Long.MAX_VALUE;
        _tsExtractor = new TSExtractor();
        _bufferData = null;
	}

	@Override
	public int getBufferType() {
		return _bufferType;
	}

	@Override
	public boolean isMaster() {
		return _isMaster;
	}

	@Override
	public void setMaster(boolean isMaster) {
		_isMaster = isMaster;	
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void doWork(int mediaEngineState) throws Exception {
		
		synchronized(syn) {
			// Pausing sends a slave back to external sync, so it realigns with the master on
			// resume.
			if (mediaEngineState == MediaEngine.MEDIA_STATE_PAUSED) {
				_externalSync = true;
				return;
			}

			if ( _buffer == null ) {
	        	
				_externalSync = true;
				// A new segment starts with fresh sync state, so its first output frame rebases
				// the internal clock.
				_consecutiveTryAgainLaterMsg = 0;
				_previousPT = Long.MAX_VALUE;
				
		    	_buffer = _bufferManager.dequeueBuffer();
				if (!_videoContentNotPresent) {
					handleRebuffering();
				}

		    	if ( _buffer == null ) {
					Thread.sleep(10);
					return;
				}
		    	
				Log.d(TAG, "Buffer dequeued: " + _buffer.getSegmentUrl());
				
				_finished = false;

				_tsExtractor.setDataSource(_buffer.getData()); 
				// Same stream continuing: only advance the extractor. Otherwise the track is
				// reselected and the decoder is rebuilt from the new format.
				if (_tsExtractorInitialized && !_buffer.isFormatChange() && !_buffer.isDiscontinuity()) {
					 _tsExtractor.advance();
					 
				} else {
					android.media.MediaFormat format = selectTrack();
					_tsExtractorInitialized = true;
					if (_codec != null) {
						_codec.stop();
						_codec.release();
						_codec = null;
						_inIndex = -1;
					}
					// No video track: properties are reported as zeros, the parent's surface is
					// cleared and the segment is dropped. The flag stays set until a segment with
					// video arrives.
					if(format == null) {
						Log.e(TAG, "Format is NULL");
						onVideoPropertiesChanged(null);
						if (_buffer.isLastSegment()) {
							_parent.onPlaybackFinished();
						}
						_parent.surface = null;
						_buffer = null;
						_videoContentNotPresent = true;
						_tsExtractorInitialized = false;
						return;
					}
					_videoContentNotPresent =  false;
					if (_codec == null) {
						createDecoder(format);	
					}
					if(format != null) {
						onVideoPropertiesChanged(format);	
					}
				}		
			}
	    	
			// A slave feeds nothing until the master has started, polling every 10 ms.
			if ( !_isMaster && !_parent.masterIsReady) {
				Thread.sleep(10);
				return;
			}
	    	
			// An empty sample returns false, so the output side is skipped for this pass.
			if (readInputBuffer()) {
    			readOutputBuffer();
			}
    	}
	}


	@Override
	public BufferManager getBufferManager() {
		return _bufferManager;
	}

	@Override
	public void reset() {
		// Drops the queued and current segments and stops the codec. The finally block makes the
		// next doWork rebuild the decoder and reselect the track even if teardown throws.
		synchronized (syn) {
			try {
				_bufferManager.clearBuffers();
				if (_buffer != null) {
					_buffer = null;
				}
				
				if (_codec != null) {
					try {
						_codec.stop();
					} finally {
						// Released even when stop throws, as in an error state.
						_codec.release();
					}
					_codec = null;
				}
				_inIndex = -1;
				_currentPosition = 0;
				_consecutiveTryAgainLaterMsg = 0;
				_tsExtractor.reset();
	        	_tsExtractorInitialized = false;
			} catch (Exception e) {
				Log.w(TAG, "Exception resetting the video worker: " + e.getMessage());
				e.printStackTrace();
			} finally {
				_codec = null;
				_tsExtractorInitialized = false;
			}
		}
	}

	@Override
	public MediaBuffer getCurrentBuffer() {
        return _buffer;
	}

	@Override
	public boolean isRebuffering() {
		return _rebuffering;
	}

	@Override
	public boolean isFinished() {
		return _finished;
	}

	/**
	 * Notifies the parent only on transitions: start when no segment is available and playback
	 * hasn't finished, and end once a segment arrives while rebuffering.
	 */
	private void handleRebuffering() {
		if ( _buffer == null ) {
        	if ( !_finished && !_rebuffering ) {
            	Log.i(TAG, "Rebuffering start");
            	_rebuffering = true;
            	_parent.onStartBuffering();
        	}
 	   } else {
        	if ( _rebuffering ) {
            	Log.i(TAG, "Rebuffering end");
            	_parent.onEndBuffering();
            	_rebuffering = false;
        	}
 	   }
	}

    private android.media.MediaFormat selectTrack() {
    	android.media.MediaFormat format = _tsExtractor.selectTrack(TSExtractor.TRACK_TYPE_VIDEO);
		if( format != null ) {
			onVideoPropertiesChanged(format);
		}
    	return format;
    }

    @SuppressLint("InlinedApi")
	private void createDecoder(android.media.MediaFormat format) throws IOException {
        // The decoder is chosen by the format's MIME type and renders straight to the surface. The
        // input buffer array is indexed by the values dequeueInputBuffer returns.
        _codec = MediaCodec.createDecoderByType(format.getString(android.media.MediaFormat.KEY_MIME));
        _codec.configure(format, _surface, null, 0);
        _codec.start();
        _codecInputBuffers = _codec.getInputBuffers();
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean readInputBuffer() {

    	// The 2000 µs timeout keeps the loop from blocking. A negative index means no buffer is
    	// free, and true is returned so output is still drained.
    	if (_inIndex == -1) {
			_inIndex = _codec.dequeueInputBuffer(2000);
    	}
		if ( _inIndex >= 0 ) {
			ByteBuffer buffer = _codecInputBuffers[_inIndex];
	        buffer.clear();
	        int sampleSize = _tsExtractor.readSampleData(buffer, 0); 
	        // A negative size means the segment is exhausted. Dropping _buffer makes the next
	        // doWork dequeue another, and the last segment marks playback finished.
	        if (sampleSize < 0) {
	        	_finished = _buffer.isLastSegment();
	            _buffer = null;
	            return true;
	        }
	        boolean queued = true;
	        if (sampleSize > 0) {
	        	_codec.queueInputBuffer(_inIndex, 0, sampleSize, _tsExtractor.getSampleTime(), 0);
	        	_inIndex = -1;
	        } else {
	        	queued = false;
	        }
	        _tsExtractor.advance();
	        return queued;
		}
		return true;
	}

    private void readOutputBuffer() throws Exception {
    	
    	 MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		 int outIndex = _codec.dequeueOutputBuffer(info, 2000);
		 if ( outIndex >= 0 ) {
			boolean render = false;
			try {
				render = true;
					
				// If the parent flags the master as down, this worker takes over as master and
				// marks the master ready.
				if( _parent.masterIsDown) {
					_isMaster = true;
					_parent.masterIsDown = false;
					_parent.masterIsReady = true;
					
				}

				if (_isMaster || (!_isMaster && !_externalSync)) {

					// A presentation time going backwards, or the MAX_VALUE reset, rebases the
					// clock. For example, a first frame at 5000 ms sets the offset to 5000, so a
					// frame at 5033 ms waits until 33 ms of wall time have passed.
					if(info.presentationTimeUs/1000 < _previousPT) {
						_offset = info.presentationTimeUs/1000;
						_currentStartTime = System.currentTimeMillis();
					}
					
					long timeDiff = (info.presentationTimeUs/1000) - ( _offset + (System.currentTimeMillis() - _currentStartTime));
						
					// A slave on its own clock that drifts more than 150 ms either way returns to
					// external sync without waiting.
					if(!_isMaster && (timeDiff > 150 || timeDiff < -150)) {
						Log.d(TAG,"SYNC Going back to external ("+timeDiff+")");
						_externalSync = true;
						_previousPT = Long.MAX_VALUE;
					} else {
						
						while( (info.presentationTimeUs/1000) > (System.currentTimeMillis() - _currentStartTime + _offset)) {
							Thread.sleep(4);
						}
						_previousPT = (info.presentationTimeUs/1000);
					}
						
				} else  {	
				
					_currentPosition = (info.presentationTimeUs/1000) + _tsExtractor.getBaseSampleTime();	
					
					// Own position with the extractor base added, on the same scale as
					// masterSampleTime. The master value is aged by the ms since it was published:
					// own 10100 against master 10000 published 60 ms ago gives 40, ahead of the
					// master, so it sleeps 50 ms.
					long timeDiff = (_currentPosition - _parent.masterSampleTime);	
					
					long sampleTS = (System.nanoTime()/1000) - _parent.masterSampleTimestamp;
					long adjust = sampleTS/1000;
					timeDiff = timeDiff - adjust;
				
					//Time behind the master (I am too slow)
					if (timeDiff < -30)
					{
						Log.d(TAG,"SYNC Time behind ("+timeDiff+"): DROP");
						render = false;
						
					//We are OK, SYNC (or catch up)
					} else if (timeDiff <= 11) {
							
						Log.d(TAG,"SYNC OK -> To internal SYNC");
						_externalSync = false;
						_previousPT = Long.MAX_VALUE;
						Thread.sleep(30);
						
					//Time ahead of the master (I went too fast)
					} else {
							timeDiff += 10;
							if (timeDiff <= 500) {
								Log.d(TAG,"SYNC Time ahead: SLEEP ("+timeDiff+")");	
						    	Thread.sleep(timeDiff);
						    	
						    } else {
						    	// Too far ahead: wait the maximum and drop this frame
						    	render = false;
						    	Log.d(TAG,"SYNC Time ahead: SLEEP ("+500+")");	
						    	Thread.sleep(500);
						    }
					}
				}
				
			} catch (Exception e) {
				Log.e(TAG, "Read output buffer - Sync error" + e.getMessage());
			}

			if (_isMaster) {
				// Published for slaves to compare against, on their clock: with the base sample
				// time, as a slave's own position is, and when it was taken.
				_parent.masterSampleTime = info.presentationTimeUs/1000 + _tsExtractor.getBaseSampleTime();
				_parent.masterSampleTimestamp = System.nanoTime()/1000;
			}

			// With render false the frame is released without being shown. Exceptions in the
			// pacing above are logged, and the frame is still released.
			_codec.releaseOutputBuffer(outIndex, render);
			_consecutiveTryAgainLaterMsg = 0;
			
		 } else  if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			 Log.d(TAG, "New video format " + _codec.getOutputFormat());
			 onVideoPropertiesChanged(_codec.getOutputFormat());
			 _consecutiveTryAgainLaterMsg = 0;
		} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			Log.d(TAG, "Output buffers changed");
			_consecutiveTryAgainLaterMsg = 0;
		} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
			_consecutiveTryAgainLaterMsg++;
			Log.d(TAG, "Info try again later message (" + _consecutiveTryAgainLaterMsg + ")");
			if (_consecutiveTryAgainLaterMsg > MAX_TRY_AGAIN_LATER_CONSECUTIVE_MSGS) {
				throw new Exception("Maximum number of INFO_TRY_AGAIN_LATER messages received from codec");
			}
		}

		
		// At the end of the last segment the worker notifies the parent and resets itself. A
		// finished master also marks itself ready so that slaves stop waiting.
		if ( _finished ) {
			_parent.onPlaybackFinished();
			reset();
			if( _isMaster ) {
				_parent.masterIsReady = true;
			}
			
		}
	}


    @SuppressLint("InlinedApi")
	private void onVideoPropertiesChanged(android.media.MediaFormat format) {

    	int bitrateIndex = 0;
    	if ( _buffer != null ) {
    		bitrateIndex = _buffer.getBitrateIndex();
    	}
    	int width = 0;
    	try{
    		width = format.getInteger(android.media.MediaFormat.KEY_WIDTH);	
    	}catch(Exception e){}
    	
    	int height = 0;
    	try{
    		height = format.getInteger(android.media.MediaFormat.KEY_HEIGHT);	
    	}catch(Exception e){}
    	
    	int frameRate = 0;
		try{
			frameRate = format.getInteger(android.media.MediaFormat.KEY_FRAME_RATE);
		} catch (Exception e){}
		_parent.onVideoPropertiesChange(width, height, frameRate, bitrateIndex);
	}
}
