// Stand-in for the aacdecoder library's MultiPlayer (a native AAC player no registry serves): it
// has no decoder, so every playAsync reports an exception to the callback.
package com.spoledge.aacdecoder;

public class MultiPlayer {

	private final PlayerCallback callback;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
	}

	public void playAsync(String url) {
		// Fails at once on the caller's thread; the library plays on a thread of its own.
		callback.playerException(new UnsupportedOperationException("No AAC decoder in this build: " + url));
	}

	public void stop() {
	}
}
