/*
 * Shows a document's pages as a swipeable gallery that the user can draw on, attach per-page audio
 * to, and keep in step with other devices. onCreate reads the intent extras and builds the paint,
 * views and page list. The page list comes from an image folder whose location and sort order
 * depend on infoType, and all of it is handed to ScrawlPagerAdapter. Page turns and shake-to-undo
 * are sent over SocketUtil to the devices in macs, and a PageReceiver registered in onResume
 * applies page turns and stroke updates that arrive from them. Unsaved strokes live in
 * Shared.textBuffers, keyed by docName plus the page index, and onDestroy empties that map.
 */
package com.example.netvmeet.scrawl;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.clip.PhotoClipActivity;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScrawlActivityPerPage2 extends Activity implements OnPageChangeListener, OnClickListener, OnTouchListener,
		OnSeekBarChangeListener {
	/**
	 * flag is compared with "CameraActivity" to switch into photo mode. docName stays "" unless
	 * path has at least two segments.
	 */
	private String flag, path, docName = "", infoType;
	/**
	 * When false, the three-dots menu is hidden for vpdf and rss documents; the intent extra
	 * defaults to true.
	 */
	private boolean showDot;
	private ImageView scrawlButton, saveButton, threeDotsButton, backIcon, recordButton, playRecordButton,
			pauseRecordButton, clipButton, currentPaintView, paintBlueButton, paintRedButton, paintOrangeButton,
			paintLastButton, drawImageView, paintPocketView;
	private ViewPager viewPager;
	private TextView pageText, backText;
	private Paint paint;
	private ArrayList<String> pageFiles;
	private ScrawlPagerAdapter pagerAdapter;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private ScrawlSensorListener sensorListener;
	/**
	 * Time of the last shake that was acted on, so that shakes less than 1000 ms apart count once.
	 */
	private long lastShakeTime;
	/**
	 * Whether the current page view accepts drawing. Every change is pushed to
	 * pagerAdapter.getCurrentView(), and onPageSelected pushes it again to the newly shown page.
	 */
	private Boolean isScrawl = false;
	/**
	 * Root folder for recorded audio. Each page records into its own subfolder named docName plus
	 * the page index.
	 */
	private String audioRootPath;
	private PopupWindow popupWindow;
	private RelativeLayout topContainer, paintContainer;
	private ArrayList<Integer> popupIcons;// 三点更多
	private String[] popupTitles;
	private PopupListAdapter popupAdapter;
	/**
	 * Created and registered in onResume and unregistered in onPause, so it exists only while the
	 * activity is in front.
	 */
	private PageReceiver receiver;
	private String macsSelected = "";
	/**
	 * Cleared only while a page change that came from a peer is applied, so onPageSelected does
	 * not send it back out. onPageSelected sets it to true again at its end.
	 */
	private boolean sendEnabled = true;
	/**
	 * Peer addresses that page turns and undo messages are sent to. It is set from the user picker
	 * result (request 112), and an empty value turns sending off.
	 */
	public String macs = "";
	private SeekBar seekBar;

	public String getMacs() {
		return macs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initActionBar must run before setContentView, because it binds the title-bar views that
		// initPages and the listener setup below use.
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		initActionBar();
		setContentView(R.layout.activity_scrawl_activity_per_page);
		// Keeps the screen on while a document is shown (acquired in onResume, released in onPause).
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);

		// All four extras are read before initPages, which uses infoType, path and flag without
		// null checks.
		infoType = getIntent().getStringExtra("InfoType");
		path = getIntent().getStringExtra("path");
		flag = getIntent().getStringExtra("flag");
		showDot = getIntent().getBooleanExtra("showDot", true);

		// Example: userDataDir + "docs/a" gives userDataDir + "docs/a/AudioV/". Page 2 of docName
		// "a" then records into ".../AudioV/a2/".
		audioRootPath = MyApplication.userDataDir + path + "/" + "AudioV/";

		// The order matters: initPages needs the paint and the views bound by bindViews, and the
		// seek bar check below needs pageFiles, which initPages fills.
		this.initPaint();
		this.bindViews();
		this.initPages();

		// With no pages the seek bar gets no listener, so dragging it cannot try to select a page
		// that does not exist.
		if (pageFiles.size() != 0) {
			// 拖动seekbar
			seekBar.setOnSeekBarChangeListener(this);
		}
		// 侦听屏幕的切换
		viewPager.setOffscreenPageLimit(0);
		// This activity is the listener, so every page change, whether by swipe, seek bar or peer
		// broadcast, goes through onPageSelected.
		viewPager.addOnPageChangeListener(this);

		threeDotsButton.setOnClickListener(this);
		scrawlButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		paintBlueButton.setOnClickListener(this);
		paintRedButton.setOnClickListener(this);
		paintOrangeButton.setOnClickListener(this);
		paintLastButton.setOnClickListener(this);
		paintBlueButton.setOnTouchListener(this);
		paintRedButton.setOnTouchListener(this);
		paintOrangeButton.setOnTouchListener(this);
		paintLastButton.setOnTouchListener(this);
		currentPaintView.setOnTouchListener(this);
		backIcon.setOnClickListener(this);
		backText.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		playRecordButton.setOnClickListener(this);
		pauseRecordButton.setOnClickListener(this);

		currentPaintView.setOnClickListener(this);
		paintPocketView.setOnClickListener(this);

	}

	// 检查录音权限的回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the code toggleRecord uses for the RECORD_AUDIO request.
		switch (requestCode) {
		case 1:
			// When permission is granted nothing starts here; recording begins the next time the
			// user picks Recording from the menu. When it is refused, a hint is shown and the
			// activity closes.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(MyApplication.appContext, "请在设置-应用-iHN应用权限中授予录音权限", Toast.LENGTH_LONG).show();
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the single Paint shared with the pager adapter. The colour buttons later change only
	 * its colour, so stroke width, cap and effects stay the same for every colour.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setStrokeWidth(DisplayUtil.dip2px(this, 5));
		// The starting colour matches the tag that bindViews sets on currentPaintView. Keep the
		// two values in step.
		paint.setColor(Color.parseColor("#EF1332"));
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		paint.setTextSize(DisplayUtil.dip2px(this, 25));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		// A 10-pixel corner radius rounds the joints between path segments, so freehand strokes do
		// not show sharp corners.
		CornerPathEffect effect = new CornerPathEffect(10);
		paint.setPathEffect(effect);

		// SRC_OVER draws new strokes on top of the page image instead of replacing its pixels.
		PorterDuffXfermode duffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		paint.setXfermode(duffXfermode);
	}

	private File pageDir;

	/**
	 * Chooses where the page images live from infoType, builds pageFiles in page order, then sets
	 * up the title bar and the pager adapter.
	 */
	private void initPages() {
		// Example: path "docs/report" splits into ["docs", "report"], so docName becomes "report".
		// A single-segment path leaves docName as "".
		String[] docs = path.split("/");
		int length = docs.length;
		if (length >= 2) {
			docName = docs[length - 1];
		}
		// For rss the path is used as it is; vpdf and every other type put it under
		// MyApplication.userDataDir.
		if (infoType.equals("rss")) {
			String dirPath = path + "/imgs";
			pageDir = new File(dirPath);
			loadPageFiles(pageDir);
		} else if (infoType.equals("vpdf")) {
			String dirPath = MyApplication.userDataDir + path + "/imgs";
			pageDir = new File(dirPath);
			macsSelected = FileTool.readText(pageDir);
			loadPageFiles(pageDir);
		} else {
			seekBar.setVisibility(View.GONE);
			String dirPath = MyApplication.userDataDir + path;
			pageDir = new File(dirPath);
			String[] files = null;
			if (pageDir.exists()) {
				files = pageDir.list();
				pageDir.length();
			}
			pageFiles = new ArrayList<String>();
			// list() gives null when the folder is missing or unreadable, so pageFiles stays empty
			// instead of failing.
			if (files != null) {
				for (String name : files) {
					pageFiles.add(MyApplication.userDataDir + path + "/" + name);
				}
			}
			// Photos are named "00" + count + ".jpg", so "009.jpg" comes before "0010.jpg": the
			// shorter name first, then by name.
			Collections.sort(pageFiles, new Comparator<String>() {
				public int compare(String str1, String str2) {
					return str1.length() != str2.length() ? str1.length() - str2.length() : str1.compareTo(str2);
				}
			});
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Viewer documents (vpdf, rss) hide save and the back text. Other documents show the back
		// arrow and its text.
		if ("vpdf".equals(infoType) || "rss".equals(infoType)) {
			saveButton.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			if (!showDot) {
				threeDotsButton.setVisibility(View.GONE);
			}

		} else {
			backIcon.setImageResource(R.drawable.aio_back);
			backText.setVisibility(View.VISIBLE);

		}
		// Photo mode shows the brush and save buttons. The three-dots button becomes INVISIBLE, so
		// it keeps its space in the title bar, and the clip button is hidden.
		if (flag.equals("CameraActivity")) {// 拍照进来
			scrawlButton.setImageResource(R.drawable.scrawl_brush);
			scrawlButton.setVisibility(View.VISIBLE);

			saveButton.setVisibility(View.VISIBLE);
			threeDotsButton.setVisibility(View.INVISIBLE);
			topContainer.setBackgroundColor(getResources().getColor(R.color.top_color));
			clipButton.setVisibility(View.GONE);// 拍照
		}
		// The adapter receives the same Paint that the colour buttons recolour, and the same
		// currentPaintView and drawImageView objects.
		pagerAdapter = new ScrawlPagerAdapter(
				this.viewPager,
				true, // 拍照，查看都是以这种方式显示
				flag.equals("CameraActivity"),
				path,// 文件夹的路径
				flag,
				this.pageFiles, this.paint, this.getActionBar(), this.currentPaintView,// 颜色view
				this.drawImageView);

		this.viewPager.setAdapter(this.pagerAdapter);
		// Example: 12 pages show "1/12" and give the seek bar a range of 0 to 11, one step per
		// page. An empty folder shows "0/0" with a max of 0.
		if (pageFiles.size() != 0) {
			this.pageText.setText(1 + "/" + pageFiles.size());
			seekBar.setMax(pageFiles.size() - 1);
		} else {
			this.pageText.setText(0 + "/" + pageFiles.size());
			seekBar.setMax(0);

		}
	}

	/**
	 * Collects the plain files directly inside dir, sorts them into page order, and then sets the
	 * screen orientation from the first page's size.
	 */
	private void loadPageFiles(File dir) {
		pageFiles = new ArrayList<String>();
		// A missing folder, or a path that is not a folder, leaves pageFiles empty and the
		// orientation unchanged.
		if (dir.exists() && dir.isDirectory()) {
			File[] fileArr = dir.listFiles();
			for (File file : fileArr) {
				if (file.isFile()) {
					pageFiles.add(file.getAbsolutePath());
				}
			}
			// Names like "2.png" and "10.png" sort by number, so 2 comes before 10. Numeric .png
			// names come before all other files. Other files compare as equal among themselves, and
			// because the sort is stable they keep the order listFiles returned.
			Collections.sort(pageFiles, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					return compareNames((String) arg0, (String) arg1);
				}

				public int compareNames(String str1, String str2) {
					File file1 = new File(str1);
					File file2 = new File(str2);
					int result = 0;
					boolean numbered1 = isNumberedPage(file1);
					boolean numbered2 = isNumberedPage(file2);
					if (numbered1 && numbered2) {
						String name1 = file1.getName().replace(".png", "");
						String name2 = file2.getName().replace(".png", "");
						// Example: "10.png" and "2.png" give 10 - 2 = 8, so page 2 sorts first.
						result = Integer.parseInt(name1) - Integer.parseInt(name2);
					} else if (numbered1 != numbered2) {
						// A numbered page always sorts before a non-numbered file.
						result = numbered1 ? -1 : 1;
					}
					return result;
				}

				private boolean isNumberedPage(File file) {
					return file.exists() && file.getName().endsWith(".png")
							&& Util.isNumeric(file.getName().replace(".png", ""));
				}
			});
			if (pageFiles != null && pageFiles.size() > 0) {
				// A first page wider than it is tall locks the screen to landscape; a square or
				// taller one locks it to portrait.
				if (ImgTools.getImageWidth(pageFiles.get(0)) > ImgTools.getImageHeight(pageFiles.get(0))) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}

	private void bindViews() {
		this.viewPager = (ViewPager) this.findViewById(R.id.scrawl_viewpager);
		this.seekBar = (SeekBar) this.findViewById(R.id.scrawl_seekBar);
		this.pageText = (TextView) this.findViewById(R.id.scrawl_page);

		this.paintContainer = (RelativeLayout) this.findViewById(R.id.scrawl_paint_container);
		this.paintPocketView = (ImageView) this.findViewById(R.id.scrawl_paint_pocket);
		this.paintBlueButton = (ImageView) this.findViewById(R.id.scrawl_paint_blue);
		this.paintRedButton = (ImageView) this.findViewById(R.id.scrawl_paint_red);
		this.paintOrangeButton = (ImageView) this.findViewById(R.id.scrawl_paint_orange);
		this.paintLastButton = (ImageView) this.findViewById(R.id.scrawl_paint_last);
		// The tag holds the current colour as a hex string. Every colour button rewrites it
		// together with the paint colour.
		currentPaintView = (ImageView) this.findViewById(R.id.scrawl_drawl_currencurentPaint);
		currentPaintView.setTag("#EF1332");
		drawImageView = (ImageView) this.findViewById(R.id.scrawl_drawl_img);
	}

	/**
	 * Replaces the action bar contents with the custom title-bar layout and binds its buttons,
	 * which onCreate and initPages use afterwards.
	 */
	private void initActionBar() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View titleView = LayoutInflater.from(this).inflate(R.layout.scrawl_titlebar_layout, null);
		actionBar.setCustomView(titleView);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_color)));
		backIcon = (ImageView) titleView.findViewById(R.id.scrawlt_back_iv);
		backText = (TextView) titleView.findViewById(R.id.scrawlt_back);
		topContainer = (RelativeLayout) titleView.findViewById(R.id.scrawl_container);
		// The bar starts transparent; only photo mode gives it the top colour in initPages.
		topContainer.setBackgroundColor(Color.TRANSPARENT);
		saveButton = (ImageView) titleView.findViewById(R.id.isSave);
		threeDotsButton = (ImageView) titleView.findViewById(R.id.scrawl_three_dots);
		this.scrawlButton = (ImageView) titleView.findViewById(R.id.isScrawl);
		recordButton = (ImageView) titleView.findViewById(R.id.scrawl_recording);
		playRecordButton = (ImageView) titleView.findViewById(R.id.scrawl_playRecording);
		pauseRecordButton = (ImageView) titleView.findViewById(R.id.scrawl_pauseRecording);
		clipButton = (ImageView) titleView.findViewById(R.id.scrawl_clip);
		clipButton.setOnClickListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Fires for user drags and also for setProgress calls in onPageSelected. In the second case it
	 * selects the page that is already current, so no loop starts.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Jumps only while the brush button is GONE. With the brush showing (photo mode), dragging
		// moves the bar but not the page.
		if (scrawlButton.getVisibility() == View.GONE) {
			pageText.setText((seekBar.getProgress() + 1) + "/" + pageFiles.size());
			// Example: progress 4 shows "5/12" and selects page index 4 with no animation.
			viewPager.setCurrentItem(seekBar.getProgress(), false);
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.i("pagerScoll", "onPageSelected " + position);
		this.pageText.setText((position + 1) + "/" + pageFiles.size());  
		this.seekBar.setProgress(position);
		// The message is docName and the zero-based index joined by "≈", for example "report≈3".
		// PageReceiver expects the same shape.
		String sendStr = docName + "≈" + position;
		if (!TextUtils.isEmpty(macs) && sendEnabled) {
			Log.i("ScrawlSend", macs);
			SocketUtil.sendMessage(
					new MessageObj(InfoType.Page, System.currentTimeMillis(), MyApplication.macAddress, macs, sendStr,
							MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj),
					null);
		}

		// Audio belongs to a single page, so any playback or recording stops on a page change and
		// its controls are hidden.
		ScrawlAudioHelper.stopPlaying();
		ScrawlAudioHelper.stopRecording();
		recordButton.setVisibility(View.GONE);
		playRecordButton.setVisibility(View.GONE);
		pauseRecordButton.setVisibility(View.GONE);

		if (this.pagerAdapter != null) {
			this.pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
		}
		// In photo mode, a page that already has unsaved strokes is redrawn through
		// notifyDataSetChanged.
		if (flag.equals("CameraActivity")) {
			if (Shared.textBuffers.get(docName + viewPager.getCurrentItem()) != null&& Shared.textBuffers.get(docName + viewPager.getCurrentItem()).size() > 0)
				pagerAdapter.notifyDataSetChanged();
		}
		// Sets sending back on after a page change that came from a peer, so the next local page
		// turn is sent again.
		sendEnabled = true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.i("pagerScoll", "onPageScrollStateChanged " + arg0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 开始拖动
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 结束拖动
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isSave:
			// 未涂鸦,点击保存时弹出提示
			if (Shared.textBuffers.get(docName + viewPager.getCurrentItem()) == null) {
				// 首先进行涂鸦
				Toast.makeText(this, this.getString(R.string.scrawl_first_hint1), Toast.LENGTH_SHORT).show();
			} else if (Shared.textBuffers.get(docName + viewPager.getCurrentItem()).size() == 0) {
				// 首先进行涂鸦
				Toast.makeText(this, this.getString(R.string.scrawl_first_hint2), Toast.LENGTH_SHORT).show();
			} else {

				// 保存数据，并清空textBuffers缓存
				this.scrawlButton.setImageResource(R.drawable.scrawl_brush);
				// Drawing is turned off and the palette hidden before the view is captured, so the
				// saved image holds only the page and its strokes.
				this.isScrawl = false;
				pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
				currentPaintView.setVisibility(View.GONE);
				paintContainer.setVisibility(View.GONE);
				NewTools tools = new NewTools();
				// The captured view image overwrites the current page's file. The buffer is then
				// cleared and the adapter notified, so the page reloads from the saved file.
				String result = tools.saveBitmap(this, this.pageFiles.get(this.viewPager.getCurrentItem()), pagerAdapter
						.getCurrentView().getDrawingCache(true));
				Shared.textBuffers.get(docName + viewPager.getCurrentItem()).clear();
				this.pagerAdapter.notifyDataSetChanged();
				Toast.makeText(this, this.getString(R.string.scrawl_save) + " " + result, Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.isScrawl:// 笔，和涂鸦banner显示切换
			// In photo mode the brush toggles drawing on and off and hides the seek bar while
			// drawing. In every other mode this button only leaves drawing and hides itself.
			if (flag.equals("CameraActivity")) {
				if (this.isScrawl) {
					this.scrawlButton.setImageResource(R.drawable.scrawl_brush);
					this.isScrawl = false;
					seekBar.setVisibility(View.VISIBLE);
				} else {
					this.scrawlButton.setImageResource(R.drawable.brush);
					this.isScrawl = true;
					seekBar.setVisibility(View.GONE);
				}

			} else {
				scrawlButton.setVisibility(View.GONE);
				isScrawl = false;
				seekBar.setVisibility(View.VISIBLE);
			}

			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			if (this.isScrawl) {// 只有涂鸦时进入画笔选择
				this.pageText.setVisibility(View.GONE);
				this.paintContainer.setVisibility(View.VISIBLE);
			} else {
				this.paintContainer.setVisibility(View.GONE);
				this.pageText.setVisibility(View.VISIBLE);
				this.currentPaintView.setVisibility(View.GONE);
			}

			break;
		case R.id.scrawl_three_dots:// 三点
			// The menu opens only when the page folder exists and holds at least one entry.
			if (pageDir.exists() && pageDir.list().length != 0) {
				this.toggleMenu();
			} else {
				Toast.makeText(this, this.getString(R.string.scrawl_docNull_hint), Toast.LENGTH_SHORT).show();
			}
			break;
		// The pocket closes the palette and ends drawing. Outside photo mode it also hides the
		// brush button.
		case R.id.scrawl_paint_pocket:
			if (flag.equals("CameraActivity")) {
				scrawlButton.setImageResource(R.drawable.scrawl_brush);
			} else {
				scrawlButton.setVisibility(View.GONE);
			}

			this.isScrawl = false;

			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			this.paintContainer.setVisibility(View.GONE);
			this.pageText.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			break;
		// Each colour button sets the paint colour, the swatch image and the swatch tag. It then
		// swaps the palette for the swatch and turns drawing on for the current page.
		case R.id.scrawl_paint_blue:
			paint.setColor(Color.parseColor("#3081CC"));
			this.currentPaintView.setImageResource(R.drawable.scrawl_paint_blue_click);
			currentPaintView.setTag("#3081CC");
			paintContainer.setVisibility(View.GONE);
			currentPaintView.setVisibility(View.VISIBLE);
			scrawlButton.setVisibility(View.VISIBLE);
			this.isScrawl = true;
			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			break;
		case R.id.scrawl_paint_red:
			paint.setColor(Color.parseColor("#EF1332"));
			this.currentPaintView.setImageResource(R.drawable.scrawl_paint_red_click);
			currentPaintView.setTag("#EF1332");
			paintContainer.setVisibility(View.GONE);
			currentPaintView.setVisibility(View.VISIBLE);
			scrawlButton.setVisibility(View.VISIBLE);
			this.isScrawl = true;
			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			break;
		case R.id.scrawl_paint_orange:
			paint.setColor(Color.parseColor("#FF9C00"));
			this.currentPaintView.setImageResource(R.drawable.scrawl_paint_orange_click);
			currentPaintView.setTag("#FF9C00");
			paintContainer.setVisibility(View.GONE);
			currentPaintView.setVisibility(View.VISIBLE);
			scrawlButton.setVisibility(View.VISIBLE);
			this.isScrawl = true;
			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			break;
		case R.id.scrawl_paint_last:
			paint.setColor(Color.parseColor("#898989"));
			this.currentPaintView.setImageResource(R.drawable.paint_last_click);
			currentPaintView.setTag("#898989");
			paintContainer.setVisibility(View.GONE);
			currentPaintView.setVisibility(View.VISIBLE);
			scrawlButton.setVisibility(View.VISIBLE);
			this.isScrawl = true;
			pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
			break;
		case R.id.scrawlt_back_iv:// 左上角的返回键
			finish();
			break;
		case R.id.scrawlt_back:
			finish();
			break;
		// The record button shows only while recording, so tapping it stops the recording and
		// hides it.
		case R.id.scrawl_recording:// 录音
			if (recordButton.getVisibility() == View.VISIBLE) {
				recordButton.setVisibility(View.GONE);
				ScrawlAudioHelper.stopRecording();// 停止录音
			}
			break;
		case R.id.scrawl_playRecording:
			if (playRecordButton.getVisibility() == View.VISIBLE) {
				playRecordButton.setVisibility(View.GONE);
				pauseRecordButton.setVisibility(View.GONE);
				ScrawlAudioHelper.stopPlaying();
			}
			break;
		case R.id.scrawl_pauseRecording:
			// Example: docName "a" on page 2 uses audioRootPath + "a2/", the same folder that
			// togglePlayback and toggleRecord use.
			String root_path = audioRootPath + docName + viewPager.getCurrentItem() + "/";
			Log.i("record", "---rootPath-onClick-- " + root_path);
			ScrawlAudioHelper.pausePlaying(this, root_path, pauseRecordButton);
			break;
		// Opens the crop screen for the current page's file. Request code 2468 is matched in
		// onActivityResult, which refreshes the pages.
		case R.id.scrawl_clip:
			String imgpath = pageFiles.get(this.viewPager.getCurrentItem());
			Intent intent = new Intent(ScrawlActivityPerPage2.this, PhotoClipActivity.class);
			intent.putExtra("path", imgpath);
			this.startActivityForResult(intent, 2468);
			break;
		// Tapping the current-colour swatch reopens the full palette.
		case R.id.scrawl_drawl_currencurentPaint:
			this.currentPaintView.setVisibility(View.GONE);
			this.paintContainer.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the popup the first time the menu is opened and reuses it after that.
	 */
	private void toggleMenu() {
		if (popupWindow == null) {
			createPopup();
		}
		togglePopup();
	}

	// 创建popup的listView
	private void createPopup() {
		initPopupItems();
		ListView listView = new ListView(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_devider_color)));
		listView.setDividerHeight(1);
		listView.setPadding(15, 0, 15, 0);
		popupAdapter = new PopupListAdapter(this, popupIcons, popupTitles);
		listView.setAdapter(popupAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The positions follow the order of the lists in initPopupItems: annotate, record,
				// play, participants.
				switch (position) {
				case 0:// 批注
					// Annotate toggles the palette. Closing it also hides the brush and turns
					// drawing off, while opening it hides the page counter and seek bar.
					if (paintContainer.getVisibility() == View.VISIBLE) {
						scrawlButton.setVisibility(View.GONE);
						isScrawl = false;
						pagerAdapter.getCurrentView().setIsScrawl(isScrawl);
						paintContainer.setVisibility(View.GONE);
						pageText.setVisibility(View.VISIBLE);
						seekBar.setVisibility(View.VISIBLE);
					} else {
						paintContainer.setVisibility(View.VISIBLE);
						pageText.setVisibility(View.GONE);
						seekBar.setVisibility(View.GONE);
					}
					break;
				case 1:// 录音
					toggleRecord();
					break;
				case 2:// 播放
					togglePlayback();
					break;
				case 3:// 添加人
					// The picker gets the current macs and this device's own address, and returns
					// the chosen addresses under request code 112.
					Intent intent = new Intent(ScrawlActivityPerPage2.this, SelectUserActivity.class);
					intent.putExtra("back_text", "添加人");
					intent.putExtra("macs", macs);
					intent.putExtra("macsBanSelcted", MyApplication.macAddress + Separator.item);
					ScrawlActivityPerPage2.this.startActivityForResult(intent, 112);
					break;
				default:
					break;
				}
				// The popup closes after any item, including positions outside the four listed.
				popupWindow.dismiss();
			}
		});

		// The popup is five twelfths of MyApplication.metricsWidth wide. For example, 1080 gives
		// 450 pixels.
		popupWindow = new PopupWindow(listView, MyApplication.metricsWidth * 5 / 12, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg_color)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
	}

	private void togglePopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// The x offset puts the popup's right edge 5 pixels from the right edge of the screen.
			// For example, if both widths are 1080, the offset is 1080 - 450 - 5 = 625.
			popupWindow.showAsDropDown(getActionBar().getCustomView(), getResources().getDisplayMetrics().widthPixels
					- MyApplication.metricsWidth * 5 / 12 - 5, 0);
		}
	}

	/**
	 * The icons and titles must stay in the same order, matching the positions in the popup's
	 * click handler.
	 */
	private void initPopupItems() {
		this.popupIcons = new ArrayList<Integer>();
		popupIcons.add(R.drawable.scrawl_brush);
		popupIcons.add(R.drawable.scrawl_recording_true);
		popupIcons.add(R.drawable.scrawl_audio_true);
		popupIcons.add(R.drawable.scrawl_select_person2);

		this.popupTitles = new String[] { this.getString(R.string.scrawl_doc_Annotate),
				this.getString(R.string.scrawl_doc_Recording), this.getString(R.string.scrawl_doc_play),
				this.getString(R.string.scrawl_doc_Participants) };

	}

	/**
	 * In photo mode this saves the page's current bitmap instead of recording, and only when the
	 * page has buffered strokes. In other modes it starts or stops recording for the current page.
	 */
	private void toggleRecord() {
		if (flag.equals("CameraActivity")) {
			// 首先进行涂鸦
			if (Shared.textBuffers.get(docName + viewPager.getCurrentItem()) == null) {
				// 首先进行涂鸦
				Toast.makeText(this, this.getString(R.string.scrawl_first_hint1), Toast.LENGTH_SHORT).show();
			} else if (Shared.textBuffers.get(docName + viewPager.getCurrentItem()).size() == 0) {
				// 首先进行涂鸦
				Toast.makeText(this, this.getString(R.string.scrawl_first_hint2), Toast.LENGTH_SHORT).show();
			} else {
				NewTools tools = new NewTools();
				String empty = tools.saveBitmap(this, this.pageFiles.get(this.viewPager.getCurrentItem()), pagerAdapter
						.getCurrentView().getBm());
				Toast.makeText(this, this.getString(R.string.scrawl_save) + " " + empty, Toast.LENGTH_SHORT).show();
			}
		} else {
			// On these versions recording waits for the RECORD_AUDIO permission, with the result
			// coming back under request code 1.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				// 6.0起录音需要运行时授权
				int hasCallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
				if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
				} else {// 有权限时
					// The record button's visibility is the recording state: visible means
					// recording, so a second choice stops it.
					if (recordButton.getVisibility() == View.VISIBLE) {
						recordButton.setVisibility(View.GONE);
						ScrawlAudioHelper.stopRecording();
					} else {
						// Playback controls are hidden before recording starts, so only the record
						// button shows.
						recordButton.setVisibility(View.VISIBLE);
						playRecordButton.setVisibility(View.GONE);
						pauseRecordButton.setVisibility(View.GONE);
						String audioPath = audioRootPath + docName + viewPager.getCurrentItem() + "/";
						Log.i("record", "--dialog-rootPath--- " + audioPath);
						ScrawlAudioHelper.startRecording(audioPath);
					}
				}
			} else {
				if (recordButton.getVisibility() == View.VISIBLE) {
					recordButton.setVisibility(View.GONE);
					ScrawlAudioHelper.stopRecording();
				} else {
					recordButton.setVisibility(View.VISIBLE);
					playRecordButton.setVisibility(View.GONE);
					pauseRecordButton.setVisibility(View.GONE);
					String audioPath = audioRootPath + docName + viewPager.getCurrentItem() + "/";
					Log.i("record", "--dialog-rootPath--- " + audioPath);
					ScrawlAudioHelper.startRecording(audioPath);
				}
			}
		}
	}

	/**
	 * Playback state is the play button's visibility. Starting playback shows play and pause,
	 * hides record and plays from the current page's audio folder.
	 */
	private void togglePlayback() {
		if (playRecordButton.getVisibility() == View.VISIBLE) {
			playRecordButton.setVisibility(View.GONE);
			pauseRecordButton.setVisibility(View.GONE);
			ScrawlAudioHelper.stopPlaying();
		} else {
			playRecordButton.setVisibility(View.VISIBLE);
			pauseRecordButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			ScrawlAudioHelper.startPlaying(this, audioRootPath + docName + viewPager.getCurrentItem() + "/", pauseRecordButton);
		}
	}

	// 检测设备是否晃动
	public void registerShakeListener() {
		this.sensorListener.setListener(new ScrawlSensorListener.SensorCallback() {
			@Override
			public void onSensorEvent(SensorEvent event) {
				float[] values = event.values;
				// A shake is any axis reading above 15. Example: [3, 16, 9] counts, but a second
				// one within 1000 ms of the last is ignored.
				if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
					long now = System.currentTimeMillis();
					if (now - lastShakeTime > 1000) {
						ScrawlHelper helper = new ScrawlHelper();
						// The vibration and redraw happen only when a stroke was actually removed.
						if (helper.removeLine(docName, viewPager.getCurrentItem())) {
							// 摇动，消除最后一笔
							vibrator.vibrate(200);
							pagerAdapter.getCurrentView().invalidate();
						}
						// The undo message is sent even when no local stroke was removed. Its form
						// is "report≈3≈undo", three parts, unlike the two-part page message.
						String sendStr = docName + "≈" + viewPager.getCurrentItem() + "≈" + "undo";
						Log.i("sendStr", "--擦除--- " + sendStr);
						if (!TextUtils.isEmpty(macs)) {
							SocketUtil.sendMessage(
									new MessageObj(InfoType.Page, System.currentTimeMillis(), MyApplication.macAddress,
											macs, sendStr, MyApplication.socketObj.getHost(),
											MyApplication.socketObj.getPort(), MyApplication.socketObj),
									null);
						}
						// The time is recorded for any shake that passed the interval, whether or
						// not a stroke was removed.
						lastShakeTime = now;
					}
				}
			}
		});
	}

	// 获取传感器和震动
	private void initSensors() {
		this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		this.sensorListener = new ScrawlSensorListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Tool.log(logTag, "onConfigurationChanged ");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2468:
				this.pagerAdapter.notifyDataSetChanged();
				break;
			case 112:
				if (data == null)
					return;
				// The new peer list replaces the old one and is also given to the current page
				// view.
				macs = data.getStringExtra("macs");
				if (this.pagerAdapter != null) {
					this.pagerAdapter.getCurrentView().setMacsSel(macs);
					Tool.log(logTag, "onActivityResult macsSel " + macs);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tool.log(logTag, "onResume");
		// Shared.refreshing is true only between onResume and onPause.
		Shared.refreshing = true;
		if (this.wakeLock != null) {
			this.wakeLock.acquire();
		}
		this.receiver = new PageReceiver();
		IntentFilter filter = new IntentFilter();
		// Both actions are handled by PageReceiver.onReceive.
		filter.addAction("tuya.points");
		filter.addAction("intentpage");
		registerReceiver(this.receiver, filter);

		this.initSensors();
		this.registerShakeListener();
		// registerShakeListener must run before registering, so the listener already has its
		// callback when the first accelerometer event arrives.
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Tool.log(logTag, "onPause");
		Shared.refreshing = false;
		if (this.wakeLock != null) {
			this.wakeLock.release();
		}
		// 解绑定传感器
		this.sensorManager.unregisterListener(sensorListener);
		unregisterReceiver(this.receiver);
		ScrawlAudioHelper.release();
	}

	@Override
	protected void onDestroy() {
		// Clearing the whole textBuffers map drops unsaved strokes for every document, not only
		// this one.
		super.onDestroy();
		Tool.log(logTag, "onDestroy");
		Shared.textBuffers.clear();
	}

	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:// 暗一点
			((ImageView) view).setColorFilter(Color.parseColor("#77000000"));
			if (view.getId() == R.id.scrawl_paint_blue) {
				this.paintBlueButton.setImageResource(R.drawable.paint_blue);
			} else if (view.getId() == R.id.scrawl_paint_red) {
				this.paintRedButton.setImageResource(R.drawable.paint_red);
			} else if (view.getId() == R.id.scrawl_paint_orange) {
				this.paintOrangeButton.setImageResource(R.drawable.paint_orange);
			} else if (view.getId() == R.id.scrawl_paint_last) {
				this.paintLastButton.setImageResource(R.drawable.paint_last);
			}
			break;
		// On release the pressed colour button gets its selected image and the other three go back
		// to their plain images, so only one looks selected.
		case MotionEvent.ACTION_UP:
			((ImageView) view).clearColorFilter();
			if (view.getId() == R.id.scrawl_paint_blue) {
				this.paintBlueButton.setImageResource(R.drawable.scrawl_paint_blue_click);
				paintRedButton.setImageResource(R.drawable.paint_red);
				paintOrangeButton.setImageResource(R.drawable.paint_orange);
				paintLastButton.setImageResource(R.drawable.paint_last);
			} else if (view.getId() == R.id.scrawl_paint_red) {
				this.paintRedButton.setImageResource(R.drawable.scrawl_paint_red_click);
				paintBlueButton.setImageResource(R.drawable.paint_blue);
				paintOrangeButton.setImageResource(R.drawable.paint_orange);
				paintLastButton.setImageResource(R.drawable.paint_last);
			} else if (view.getId() == R.id.scrawl_paint_orange) {
				this.paintOrangeButton.setImageResource(R.drawable.scrawl_paint_orange_click);
				paintBlueButton.setImageResource(R.drawable.paint_blue);
				paintRedButton.setImageResource(R.drawable.paint_red);
				paintLastButton.setImageResource(R.drawable.paint_last);
			} else if (view.getId() == R.id.scrawl_paint_last) {
				this.paintLastButton.setImageResource(R.drawable.paint_last_click);
				paintBlueButton.setImageResource(R.drawable.paint_blue);
				paintRedButton.setImageResource(R.drawable.paint_red);
				paintOrangeButton.setImageResource(R.drawable.paint_orange);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Created in onCreate and acquired and released in onResume and onPause.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * 刷新背板图片
	 */
	private void refreshCanvas() {
		// Redrawing happens only when the current page has received strokes (kept in lineMap).
		if (Shared.lineMap.get(docName + viewPager.getCurrentItem()) == null) {
		} else {
			pagerAdapter.getCurrentView().invalidate();
		}
	}

	/**
	 * Handles broadcasts while the activity is resumed: "intentpage" with a page extra moves to a
	 * peer's page, and "intentpage" without one or "tuya.points" redraws the current page.
	 */
	class PageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intentpage")) {
				Tool.log("Sc", "jjjjj");
				String pageJson = intent.getStringExtra("page");
				if (pageJson != null) {
					String[] arr = pageJson.split("≈");
					// Only messages of the form "doc≈index" apply. Example: "report≈3" with
					// docName "report" moves to page index 3, while the three-part undo form is
					// ignored.
					if (arr.length == 2) {
						String doc = arr[0];
						String page = arr[1];
						if (Util.isNumeric(page) && doc.equals(docName)) {
							// Clearing sendEnabled before moving the pager stops onPageSelected
							// from sending a page change that came from a peer back out again.
							// It is set back to true once the pager has moved, or at once when the
							// page is already current and no selection event follows.
							sendEnabled = false;
							// No animation, so the move is immediate and onPageSelected runs while
							// sending is still turned off.
							viewPager.setCurrentItem(new Integer(page), false);
							sendEnabled = true;
						}
					}
				} else {
					refreshCanvas();
				}
			} else if (intent.getAction().equals("tuya.points")) {
				Tool.log("Sc", "jjjjj22");
				refreshCanvas();
			}
		}
	}

	/**
	 * Tag used by this activity's Tool.log calls and by the wake lock.
	 */
	private final String logTag = "OAList1ScrawlActivityPerPage222";

}
