/*
 * Shows one image full screen, with a loading panel until the image is ready and a close icon that
 * finishes the activity. The image source is a string extra under KEY_BITMAP, which Glide takes as
 * its load model. The listener hides the panel whether loading succeeds or fails.
 */
package com.braverel.pivot.ui.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braverel.pivot.R;
import com.braverel.pivot.ui.widgets.GalleryImageView;

public class FullScreenImageActivity extends Activity implements View.OnClickListener {
	public static final String KEY_BITMAP = "bitmap";

	private View mWaitingView;
	private GalleryImageView mImage;
	private ImageView mIconClose;

	@Override
	public void onClick(View v) {
		if (v == mIconClose) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the enter and exit animations for the transition into this activity.
		overridePendingTransition(R.animator.activity_show_up_from_center_anim,
				R.anim.abc_popup_exit);
		setContentView(R.layout.full_screen_image_layout);
		// The extra is read as a String, not a Bitmap, and handed to Glide below.
		String imgBm = getIntent().getStringExtra(KEY_BITMAP);

		mWaitingView = findViewById(R.id.full_screen_loadingPanel);
		mImage = (GalleryImageView) findViewById(R.id.full_screen_image);
		mIconClose = (ImageView) findViewById(R.id.full_screen_image_close_icon);
		Glide.with(FullScreenImageActivity.this)
			.load(imgBm)
			.dontAnimate()
			.listener(new RequestListener<String, GlideDrawable>() {
				// Both callbacks return false so Glide still handles the result itself, such as
				// setting the loaded drawable into mImage.
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					mWaitingView.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					mWaitingView.setVisibility(View.GONE);
					return false;
				}
			}).into(mImage);
		// The listener is registered after loading starts; onClick acts only on the close icon.
		mIconClose.setOnClickListener(this);
	}
}
