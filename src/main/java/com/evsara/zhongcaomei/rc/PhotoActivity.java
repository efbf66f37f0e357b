/*
 * Shows one image full screen, loaded by Fresco from the Uri in the "photo" extra, with the
 * "thumbnail" Uri as the low-resolution image drawn until the full one arrives; tapping the image
 * finishes the activity.
 */
package com.evsara.zhongcaomei.rc;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.base.BaseActivity;

/**
 * Shows a chat image full screen: extra "photo" (local or remote Uri), with "thumbnail" shown
 * while it loads. A tap or back closes it.
 */
public class PhotoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, since the platform
		// rejects window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rc_activity_photo);

		SimpleDraweeView photoView = (SimpleDraweeView) findViewById(R.id.rc_photo_view);
		Uri photo = getIntent().getParcelableExtra("photo");
		Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
		// A missing extra gives a null request for that slot, so with no thumbnail the view just
		// waits for the full image; passing the old controller lets Fresco reuse it.
		photoView.setController(Fresco.newDraweeControllerBuilder()
				.setLowResImageRequest(thumbnail == null ? null : ImageRequest.fromUri(thumbnail))
				.setImageRequest(photo == null ? null : ImageRequest.fromUri(photo))
				.setOldController(photoView.getController())
				.build());
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
