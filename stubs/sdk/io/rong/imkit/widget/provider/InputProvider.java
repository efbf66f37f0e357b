// Stand-in for RongCloud IMKit's chat input providers: they are only kept by RongIM.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
	private final RongContext context;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	public RongContext getContext() {
		return context;
	}

	public static abstract class MainInputProvider extends InputProvider {
		public MainInputProvider(RongContext context) { super(context); }
	}

	public static abstract class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) { super(context); }
	}
}
