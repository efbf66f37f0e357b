// Stand-in for the TuSdk component factory (avatar, editor, album).
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent.TuSdkComponentDelegate;

public class TuSdkGeeV1 {
	public static TuAvatarComponent avatarCommponent(Activity activity, TuSdkComponentDelegate delegate) {
		return new TuAvatarComponent(activity, delegate);
	}

	public static TuEditComponent editCommponent(Activity activity, TuSdkComponentDelegate delegate) {
		return new TuEditComponent(activity, delegate);
	}

	public static TuEditComponent editCommponent(TuFragment lastFragment, TuSdkComponentDelegate delegate) {
		return new TuEditComponent(lastFragment.getActivity(), delegate);
	}

	/** The stand-in album "picks" a plain blank picture. */
	public static TuSdkComponent albumCommponent(final Activity activity, TuSdkComponentDelegate delegate) {
		return new TuSdkComponent(activity, delegate) {
			@Override
			protected TuSdkResult result() {
				return TuSdkResult.blankPicture(activity);
			}
		};
	}
}
