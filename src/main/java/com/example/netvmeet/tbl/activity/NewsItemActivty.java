/*
 * Shows a single news article from four intent extras: topic, time, image name and content. The
 * picture is loaded from MyApplication.userDataDir + "newsImgs/" + name + ".jpg", and the image
 * view is hidden when that file does not exist.
 */
package com.example.netvmeet.tbl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;

import java.io.File;

public class NewsItemActivty extends BaseActivity {

	private TextView topicView;
	private TextView timeView;
	private ImageView imageView;
	private TextView contentView;
	String topic;
	String content;
	String time;
	String imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_item_activty);

		Intent intent = getIntent();
		topic = intent.getStringExtra("newsTopic");
		time = intent.getStringExtra("newsTime");
		imageName = intent.getStringExtra("newsImg");
		content = intent.getStringExtra("newsContent");
		initView();
	}

	public void initView() {
		topicView = (TextView) findViewById(R.id.newsTopic);
		timeView = (TextView) findViewById(R.id.newsTime);
		imageView = (ImageView) findViewById(R.id.newsImg);
		contentView = (TextView) findViewById(R.id.news_content_text);

		topicView.setText(topic);
		contentView.setText(content);
		// A missing newsTime extra is concatenated as the text "null".
		timeView.setText(time + " 新闻中心");// 新闻时间
		// With imageName "n1" the path is userDataDir + "newsImgs/n1.jpg"; BitmapFactory returns
		// null when the file cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.userDataDir + "newsImgs/" + imageName + ".jpg");
		File file = new File(MyApplication.userDataDir + "newsImgs/" + imageName + ".jpg");
		// A missing file hides the view, and the null bitmap set after this leaves it empty.
		if (!file.exists()) {
			imageView.setVisibility(View.GONE);
		}
		imageView.setImageBitmap(bitmap);
		t_back_text.setText("新闻");
		title_text.setVisibility(View.VISIBLE);
		title_text.setText("新闻中心");
	}
}
