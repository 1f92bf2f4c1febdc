package com.gartetor.upload;

/** Progress of one upload of UploadService, told on the main thread. */
public interface UploadloadListener {

	void onStart(String id, int statu);

	void onProgress(String id, long existLength, long totalLength);

	void onCompleted(String id, int statu, String result);

	void onError(String id, Throwable error, int statu);

	void onCancel(String id, int statu);
}
