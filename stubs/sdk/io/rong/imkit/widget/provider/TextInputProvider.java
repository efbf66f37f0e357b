// Stand-in for RongCloud IMKit's TextInputProvider (the text input of the chat input); kept by RongIM only.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class TextInputProvider extends InputProvider.MainInputProvider {
	public TextInputProvider(RongContext context) {
		super(context);
	}
}
