// Stand-in for the TuSdk avatar component (camera or album, then crop): hands the delegate a plain blank picture.
package org.lasque.tusdk.impl.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAvatarComponent extends TuSdkComponent {
	public static class Option {
		private final TuCameraOption cameraOption = new TuCameraOption();
		private final TuEditTurnAndCutOption editTurnAndCutOption = new TuEditTurnAndCutOption();

		public TuCameraOption cameraOption() { return cameraOption; }

		public TuEditTurnAndCutOption editTurnAndCutOption() { return editTurnAndCutOption; }
	}

	/**
	 * The options are kept but result() never reads them, so camera and crop settings change
	 * nothing here, unlike the SDK, where they set up those screens.
	 */
	private final Option option = new Option();

	public TuAvatarComponent(Activity activity, TuSdkComponentDelegate delegate) {
		super(activity, delegate);
	}

	public Option componentOption() {
		return option;
	}

	@Override
	protected TuSdkResult result() {
		return TuSdkResult.blankPicture(activity);
	}
}
