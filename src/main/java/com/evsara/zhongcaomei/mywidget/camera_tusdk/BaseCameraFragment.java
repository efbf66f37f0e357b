package com.evsara.zhongcaomei.mywidget.camera_tusdk;

import com.evsara.zhongcaomei.R;

import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

/**
 * The app's camera screen: the TuSdk camera with the app's own layout (see PicSelectActivity.takePhoto).
 */
public class BaseCameraFragment extends TuCameraFragment {
	public static int getLayoutId() {
		return R.layout.demo_extend_camera_base_fragment;
	}
}
