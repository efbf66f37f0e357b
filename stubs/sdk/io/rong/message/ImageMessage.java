// Stand-in for RongCloud IMLib: an image message body (thumbnail, local and remote picture).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
	private Uri thumUri;
	private Uri localUri;
	private Uri remoteUri;

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		ImageMessage m = new ImageMessage();
		m.thumUri = thumUri;
		m.localUri = localUri;
		return m;
	}

	public Uri getThumUri() { return thumUri; }

	public Uri getLocalUri() { return localUri; }

	public Uri getRemoteUri() { return remoteUri; }
}
