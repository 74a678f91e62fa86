package com.akamai.media.decoder;

/**
 * Stand-in for the Akamai SDK's media engine worker interface, which can't be had here: what the
 * engine calls on each of its (audio, video) workers.
 */
public interface IMediaEngineWorker {

	int getBufferType();

	boolean isMaster();

	void setMaster(boolean isMaster);

	/** One step of the worker's loop; the engine calls it over and over with its state. */
	void doWork(int mediaEngineState) throws Exception;

	BufferManager getBufferManager();

	void reset();

	MediaBuffer getCurrentBuffer();

	boolean isRebuffering();

	boolean isFinished();
}
