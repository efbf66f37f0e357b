// Stand-in for the TuSdk camera options: keeps the settings and makes the camera screen.
package org.lasque.tusdk.impl.components.camera;

import java.util.List;

public class TuCameraOption {
	public Class<?> componentClazz = TuCameraFragment.class;
	public int rootViewLayoutId, groupFilterCellWidthDP, filterBarHeightDP, filterTableCellLayoutId, ratioType;
	public boolean saveToAlbum, enableFilters, autoSelectGroupDefaultFilter, enableLongTouchCapture;
	public List<String> filterGroup;

	public void setComponentClazz(Class<?> clazz) { componentClazz = clazz; }
	public void setRootViewLayoutId(int id) { rootViewLayoutId = id; }
	public void setSaveToAlbum(boolean b) { saveToAlbum = b; }
	public void setEnableFilters(boolean b) { enableFilters = b; }
	public void setGroupFilterCellWidthDP(int dp) { groupFilterCellWidthDP = dp; }
	public void setFilterBarHeightDP(int dp) { filterBarHeightDP = dp; }
	public void setFilterTableCellLayoutId(int id) { filterTableCellLayoutId = id; }
	public void setFilterGroup(List<String> names) { filterGroup = names; }
	public void setAutoSelectGroupDefaultFilter(boolean b) { autoSelectGroupDefaultFilter = b; }
	public void setRatioType(int type) { ratioType = type; }
	public void setEnableLongTouchCapture(boolean b) { enableLongTouchCapture = b; }

	public TuCameraFragment fragment() {
		try {
			TuCameraFragment fragment = (TuCameraFragment) componentClazz.getDeclaredConstructor().newInstance();
			fragment.option = this;
			return fragment;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
