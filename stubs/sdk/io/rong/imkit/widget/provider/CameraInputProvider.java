// Stand-in for RongCloud IMKit's CameraInputProvider (the camera extension of the chat input); kept by RongIM only.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
