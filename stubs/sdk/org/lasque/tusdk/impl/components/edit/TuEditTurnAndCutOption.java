// Stand-in for the TuSdk rotate-and-crop options: keeps the settings and makes the crop screen.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuEditTurnAndCutOption {
	public boolean enableFilters, autoRemoveTemp, saveToAlbum;
	public TuSdkSize cutSize;

	public void setEnableFilters(boolean b) { enableFilters = b; }
	public void setCutSize(TuSdkSize size) { cutSize = size; }
	public void setAutoRemoveTemp(boolean b) { autoRemoveTemp = b; }
	public void setSaveToAlbum(boolean b) { saveToAlbum = b; }

	public TuEditTurnAndCutFragment fragment() {
		TuEditTurnAndCutFragment fragment = new TuEditTurnAndCutFragment();
		fragment.option = this;
		return fragment;
	}
}
