// Stand-in for the TuSdk rotate-and-crop screen: once presented it hands the delegate the picture it was given, unchanged.
package org.lasque.tusdk.impl.components.edit;

import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuEditTurnAndCutFragment extends TuFragment {
	public interface TuEditTurnAndCutFragmentDelegate {
		void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

		boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);

		void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
	}

	public TuEditTurnAndCutOption option;
	private ImageSqlInfo imageSqlInfo;
	private TuEditTurnAndCutFragmentDelegate delegate;

	public void setImageSqlInfo(ImageSqlInfo info) {
		imageSqlInfo = info;
	}

	public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	public boolean isShowResultPreview() {
		return false;
	}

	@Override
	protected void onPresented() {
		TuSdkResult result = new TuSdkResult();
		result.imageSqlInfo = imageSqlInfo;
		// This stub never calls onComponentError: a missing or unreadable file only leaves the
		// image null.
		result.image = imageSqlInfo == null ? null : BitmapFactory.decodeFile(imageSqlInfo.path);
		if (delegate != null && !delegate.onTuEditTurnAndCutFragmentEditedAsync(this, result))
			delegate.onTuEditTurnAndCutFragmentEdited(this, result);
	}
}
