// Stand-in for RongCloud IMKit's ImageInputProvider (the picture-album extension of the chat input); kept by RongIM only.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
