/*
 * Shows an image in an image view when a result with request code 2 arrives as RESULT_OK. The file
 * at imagePath is decoded and re-encoded as PNG. The bytes then go through Base64 encoding and
 * decoding, and are decoded again into the bitmap that is displayed.
 */
package com.example.netvmeet.FentaraSDK;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.io.ByteArrayOutputStream;

public class AttachImageviewActivity2 extends BaseActivity {
	private ImageView imageView;
	private String imagePath;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_show_image);
		imageView = (ImageView) findViewById(R.id.attach_imgview);
		t_back_text.setText(title);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 2){
			Bitmap map = BitmapFactory.decodeFile(imagePath);
			// A file that cannot be decoded leaves the currently shown image unchanged.
			if (map == null) {
				return;
			}
			
			// 将Bitmap装换为String
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The quality value 100 is ignored for PNG, which is lossless.
			map.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] byte_ = out.toByteArray();
			byte_ = Base64.decode(Base64.encodeToString(byte_, Base64.NO_WRAP), Base64.NO_WRAP);
			
			Bitmap bm = BitmapFactory.decodeByteArray(byte_, 0, byte_.length);
			
			imageView.setImageBitmap(bm);
		}
	}
}
