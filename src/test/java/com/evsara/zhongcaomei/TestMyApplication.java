package com.evsara.zhongcaomei;

import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.testing.HeapImageDecoder;
import com.evsara.zhongcaomei.testing.HeapPoolFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric uses this in place of MyApplication: the backend stand-in is started and the app pointed
 * at it, the app's own set-up runs, then Fresco is set up again with Java-heap buffers and a BitmapFactory decoder, as the host has no native image code.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		AppDriver.backend();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setPoolFactory(new HeapPoolFactory())
				.setImageDecoder(new HeapImageDecoder())
				.build());
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/**
	 * Answers still on their way are let in, so that no later test's request waits behind them. The
	 * animators nineoldandroids keeps running are let go too: the looper's reset drops their next frame,
	 * and a later test's animations would wait for that frame for ever.
	 */
	@Override
	public void afterTest(Method method) {
		AppDriver.drain();
		ValueAnimator.clearAllAnimations();
	}
}
