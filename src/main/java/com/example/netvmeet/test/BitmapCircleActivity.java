/*
 * Test screen that decodes the default avatar drawable once and shows two circular versions of it,
 * made by ImageHelper.createCircleImage with the flag false and then true.
 */
package com.example.netvmeet.test;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.myImageutil.helper.ImageHelper;
import com.example.netvmeet.R;

public class BitmapCircleActivity extends Activity {

	private ImageView iv1, iv2, iv3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bitmap_circle);
		bindViews();
		createCircleImages();
	}

	private void createCircleImages() {
		ImageHelper ih = new ImageHelper();
		Resources resources = getResources();
		// Both image views are filled from this single decoded bitmap; bindViews runs first in
		// onCreate so iv1 and iv2 are set before they are used here.
		Bitmap sourse = BitmapFactory.decodeResource(resources, R.drawable.default_useravatar);
		iv1.setImageBitmap(ih.createCircleImage(sourse, false));
		
		iv2.setImageBitmap(ih.createCircleImage(sourse, true));
	}

	private void bindViews() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
	}

}
