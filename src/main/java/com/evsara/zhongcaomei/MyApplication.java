package com.evsara.zhongcaomei;

import android.app.Activity;
import android.app.Application;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

/**
 * Sets up the app's singletons and SDKs once per process, and keeps the activities that ask to be
 * closed together when the app exits.
 */
public class MyApplication extends Application {

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		UserContext.init(this);
		ConfigConstants.init(getResources());
		Fresco.initialize(this, ConfigConstants.getImagePipelineConfig(this));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		RongIM.init(this);
		RongCloudEvent.init(this);
		AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Closes the kept activities and ends the process (the double-back exit of the home screen). */
	@Override
	public void onTerminate() {
		super.onTerminate();
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
