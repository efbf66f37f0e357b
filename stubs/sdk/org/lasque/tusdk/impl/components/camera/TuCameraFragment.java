// Stand-in for the TuSdk camera screen: once presented it "takes" one plain blank picture and hands it to the delegate.
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {
	public interface TuCameraFragmentDelegate {
		void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

		boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

		void onTuAlbumDemand(TuCameraFragment fragment);

		void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
	}

	public TuCameraOption option;
	private TuCameraFragmentDelegate delegate;

	public void setDelegate(TuCameraFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected void onPresented() {
		TuSdkResult result = TuSdkResult.blankPicture(host);
		if (delegate != null && !delegate.onTuCameraFragmentCapturedAsync(this, result))
			delegate.onTuCameraFragmentCaptured(this, result);
	}
}
