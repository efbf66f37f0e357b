package com.evsara.zhongcaomei.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: a WebView takes the frame its layout gives it, as on a device. Robolectric's WebView hands
 * setFrame to a browser engine it doesn't have, so every web view stayed 0x0 (robolectric.properties).
 */
@Implements(WebView.class)
public class ShadowFramedWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
