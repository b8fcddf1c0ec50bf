/*
 * Draws a tiled, rotated text watermark on a translucent surface placed on top of the window.
 * Styling comes from XML attributes in init, or from updateWaterMarkConfig, which fills the fields
 * through the setters and then copies them into textPaint with refresh. Drawing happens once per
 * surface creation: surfaceCreated starts a thread that runs draws, which rotates the canvas and
 * repeats the text block from drawWaterTextModule across rows and columns. Text or style set after
 * the surface exists shows only when the surface is created again.
 */
package com.dravevo.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravevo.core.R;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 水印视图
 *
 */
public class WaterMarkView extends SurfaceView implements SurfaceHolder.Callback {

  private TextPaint textPaint = new TextPaint();
  // 水印文字列表
  private List<String> texts = new ArrayList<>();
  // 坐标系旋转角度
  private int degress;
  // 水印之间水平方向距离
  private int dx;
  // 水印之间垂直方向距离
  private int dy;
  // 水印文字颜色
  private int textColor;
  // 水印文字大小
  private int textSize;
  // 水印文字透明度
  private float textAlpha;

  private Thread thread;

  public WaterMarkView(Context context) {
    this(context, null);
  }

  public WaterMarkView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * Draws the lines as one block, with y as the first baseline, and returns the block's size. Each
   * later line moves down by 1.5 times the previous line's height and shifts x so its centre lines
   * up with the previous line: widths of 200 then 100 move x by 100 - 50 = 50. The height is the
   * last baseline offset plus the last line's height.
   */
  private TextBlockSize drawWaterTextModule(int x, int y, Canvas canvas, List<String> waterTexts) {
    Rect rect = new Rect();
    int firstRectWidth = 0, maxLineWidth = 0, firstRectHeight = 0;
    int drawY = y;

    TextBlockSize textBlockSize = new TextBlockSize();
    for (int i = 0; i < waterTexts.size(); i++) {
      textPaint.getTextBounds(waterTexts.get(i), 0, waterTexts.get(i).length(), rect);
      if (firstRectWidth == 0) {
        firstRectWidth = rect.width();
        firstRectHeight = rect.height();
      } else {
        drawY += firstRectHeight + firstRectHeight / 2;
        int lastRectWidth = firstRectWidth;
        firstRectWidth = rect.width();
        firstRectHeight = rect.height();
        x = x + lastRectWidth / 2 - firstRectWidth / 2;// 各行居中对齐
      }

      if (maxLineWidth < firstRectWidth) {
        maxLineWidth = firstRectWidth;
      }

      canvas.drawText(waterTexts.get(i), x, drawY, textPaint);
    }
    textBlockSize.setWidth(maxLineWidth);
    textBlockSize.setHeight(drawY - y + firstRectHeight);
    return textBlockSize;
  }

  private void draws() {
    SurfaceHolder holder = WaterMarkView.this.getHolder();
    int w = this.getMeasuredWidth();
    int h = this.getMeasuredHeight();

    // Nothing is drawn while the view is unmeasured or when the surface gives no canvas.
    if (w == 0 || h == 0) {
      return;
    }
    Canvas canvas = holder.lockCanvas(null);
    if (canvas == null) {
      return;
    }

    // 以长边为标准旋转
    int standEdge = w > h ? w : h;
    // 以canvas中心点为基点旋转坐标系
    canvas.rotate(degress, w / 2, h / 2);

    // Tiles a square with the longer side around the centre. For 1080x1920, standEdge is 1920,
    // startDrawX is -420 and startDrawY is 0, so columns run from -420 up to 2340 and rows from 0
    // up to 1920.
    int startDrawX = (w - standEdge) / 2;
    int startDrawY = (h - standEdge) / 2;
    int drawX = startDrawX;
    int drawY = startDrawY;
    TextBlockSize textBlockSize = null;

    while (drawY < standEdge - startDrawY) {
      canvas.save();

      while (drawX < standEdge - startDrawX) {
        textBlockSize = drawWaterTextModule(drawX, drawY, canvas, texts);
        // Columns step by block width plus dx. Rows then advance by the height of the last block
        // in the row plus dy.
        drawX += textBlockSize.getWidth() + dx;
      }
      drawY += ((textBlockSize == null ? 0 : textBlockSize.getHeight()) + dy);

      drawX = startDrawX;
      canvas.restore();
    }

    holder.unlockCanvasAndPost(canvas);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs,
        R.styleable.WaterMarkView);

    // Defaults are -30 degrees, 50 px text and alpha 0.3. dx, dy and the colour fall back to
    // dimension and colour resources.
    degress = ta.getInt(R.styleable.WaterMarkView_wm_degree, -30);
    dx = ta.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dx, getResources().getDimensionPixelSize(R.dimen.wtm_default_dx));
    dy = ta.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dy, getResources().getDimensionPixelSize(R.dimen.wtm_default_dy));
    textColor = ta.getColor(R.styleable.WaterMarkView_wm_textColor, getResources().getColor(R.color.wtm_default_text_color));
    textSize = ta.getDimensionPixelSize(R.styleable.WaterMarkView_wm_textSize, 50);
    textAlpha = ta.getFloat(R.styleable.WaterMarkView_wm_alpha, 0.3f);
    ta.recycle();

    textPaint.setAntiAlias(true);
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    int alpha = (int) (textAlpha * 255);
    // Alpha is set after setColor because setColor also replaces the paint's alpha with the
    // colour's own. The default 0.3 becomes 76.
    textPaint.setAlpha(alpha);
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    holder.setFormat(PixelFormat.TRANSLUCENT);
    // Places the surface above the window so the watermark covers other content, and the
    // translucent format lets content beneath show through.
    setZOrderOnTop(true);
  }

  /**
   * The setters only store values. This copies them into textPaint, so it must be called after
   * them, as updateWaterMarkConfig does.
   */
  private void refresh() {
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    int alpha = (int) (textAlpha * 255);
    textPaint.setAlpha(alpha);
  }

  /**
   * 设置文字透明度，取值范围0->1，0表示全透明
   *
   * @param textAlpha 文字透明度
   */
  public void setTextAlpha(float textAlpha) {
    // refresh multiplies this by 255 and truncates it. Values outside 0 to 1 are not clamped here.
    this.textAlpha = textAlpha;
  }

  /**
   * 设置文字颜色
   *
   * @param textColor textColor
   */
  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  /**
   * 设置文字大小
   *
   * @param textSize 文字大小
   */
  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  /**
   * 设置水印文字
   *
   * @param waterTexts 水印文字列表
   */
  public void setWaterTexts(List<String> waterTexts) {
    // Stores the caller's list itself. surfaceCreated skips drawing when the list is null or
    // empty.
    this.texts = waterTexts;
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (texts != null && texts.size() > 0) {
      // Drawing runs off the main thread, and a new thread is started on each surface creation.
      thread = new Thread(new Runnable() {
        @Override
        public void run() {
          draws();
        }
      });
      thread.start();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * 更新Watermark配置
   *
   * @param config 水印配置
   */
  public void updateWaterMarkConfig(WaterMarkConfig config) {
    List<String> wtmTexts = config.getWtmTexts();
    boolean showDateTime = config.isShowDateTime();
    boolean showDeviceID = config.isShowDeviceID();
    String wtmColor = config.getWtmColor();
    int wtmTextSize = config.getWtmTextSize();
    float wtmTransparency = config.getWtmTransparency();

    List<String> texts = new ArrayList<>();
    // Lines are ordered as the configured texts, then the date and minute at call time, then the
    // device ID. The date is not updated later.
    texts.addAll(wtmTexts);
    if (showDateTime) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
      String now = sdf.format(new Date(System.currentTimeMillis()));
      texts.add(now);
    }
    if (showDeviceID) {
      texts.add(SystemUtils.getDevicesID(getContext()));
    }

    setWaterTexts(texts);
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before size
    // and alpha are set.
    setTextColor(Color.parseColor(wtmColor));
    setTextSize(wtmTextSize);
    setTextAlpha(wtmTransparency);
    refresh();
  }

  /**
   * The width is the widest line and the height covers the whole block, both in pixels from
   * getTextBounds.
   */
  private static class TextBlockSize {
    private int width;
    private int height;

    int getWidth() {
      return width;
    }

    void setWidth(int width) {
      this.width = width;
    }

    int getHeight() {
      return height;
    }

    void setHeight(int height) {
      this.height = height;
    }
  }
}
