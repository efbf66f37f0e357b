// Stand-in for the TuSdk camera check: the stand-in camera is always available.
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;

public class CameraHelper {
	/** True (after an alert) when there is no camera; the stand-in camera needs none. */
	public static boolean showAlertIfNotSupportCamera(Context context) {
		return false;
	}
}
