/*
 * Full-screen viewer that loads the image URL passed as the "image" extra through the shared image
 * loader and closes when the image is tapped.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.yz.R;
import com.bm.yz.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：显示 "image" 传来的网络图片，点击关闭
 */
public class ShowBigImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage);
		ImageView image = (ImageView) findViewById(R.id.bigimage_iv);
		// A missing extra passes null as the URL to the loader.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), image, ImageUtils.getDelOptions());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
