/*
 * Fills a chat-list ViewHolder from a message Row by type code, with the received codes in single
 * digits and the sent ones ten times larger, as MessageTest builds them. The types are text, image
 * album, short video, voice, vpdf document, contact card and recall. Each branch sizes its views
 * from MyApplication's screen metrics and loads content from files under
 * MyApplication.userDataDir. Each branch except recall attaches a tap action, either a
 * MsgClickListener or an activity launch, plus a MsgLongClickListener for the same row.
 * getAudioBubbleWidth turns a voice duration into a bubble width, and type codes not listed leave
 * the holder untouched.
 */
package com.example.netvmeet.msg.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.emoj.EmojiHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.FileImageHelper;
import com.fentara.netsocket.data.Row;

import java.io.File;

public class ItemViewTypeHelper {
    private static int i = 0;
    private static String TAG = "ItemViewTypeHelper";

    /**
     * mac is only used by the vpdf branch, which forwards it to the document viewer.
     */
    public static void bindItemView(final Context context, ViewHolder viewHolder, int type, int pos,
                                    final Row row, final String mac) {
        // msgTxt means something different for each type: message text, an album directory under
        // userDataDir, a video thumbnail name under "sight/", a document name with a "doc" prefix,
        // or a value passed to getHeadImage for a card.
        String msgTxt = row.getValue("msgTxt");
        String dirCount = row.getValue("dirCount");
        EmojiHelper emojiHelper = EmojiHelper.getInstance(context);
        int textSize = 0;
        SpannableString spannableString = emojiHelper.toSpannable(context, msgTxt, textSize);
        switch (type) {
            case 1://收到的文字消息
            case 10://发出的文字消息
                viewHolder.contentText.setText(spannableString);
                // A tap opens the raw msgTxt, not the emoji spannable, in MsgTextActivity.
                viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MsgTextActivity.class);
                        intent.putExtra("msg", msgTxt);
                        context.startActivity(intent);
                    }
                });
                if (MyApplication.bigChatFontSize) {
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(row));

                break;
            case 2://收到的图像消息
            case 20://发出的图像消息
                // A square thumbnail a third of the screen wide, applied to the image, cover and
                // frame so they stay aligned. For example, a 1080 px screen gives 360x360.
                int width = MyApplication.metricsWidth / 3;
                LayoutParams imgParams = viewHolder.imageView.getLayoutParams();
                imgParams.width = width;
                imgParams.height = width;
                LayoutParams imgCoverParams = viewHolder.imageCover.getLayoutParams();
                imgCoverParams.width = width;
                imgCoverParams.height = width;
                LayoutParams imgFrameParams = viewHolder.imageFrame.getLayoutParams();
                imgFrameParams.width = width;
                imgFrameParams.height = width;

                // The regex "\\\\" matches a single backslash, so "img\abc" becomes "img/abc"
                // before it is joined to userDataDir.
                String msgTxtImg = msgTxt.replaceAll("\\\\", "/");
                String direPathImg = MyApplication.userDataDir + msgTxtImg;
                // File.list returns null when the directory is absent. The order it returns is
                // unspecified, so the "first" image below is whichever entry comes first in that
                // array.
                String[] imgFileNamesImg = new File(direPathImg).list();

                // A sent row prefers the file at "firstpath", and a received row prefers
                // "firstFilePath". Both fall back to the first file in the album directory and
                // then to the placeholder.
                if (type == 20) {
                    String imgPath = row.getValue("firstpath");
                    if (new File(imgPath).exists())
                        ImageShowHelper.ShowFileImage_Center_Msg(context, imgPath, R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);
                    else if (imgFileNamesImg != null && imgFileNamesImg.length > 0) {
                        ImageShowHelper.ShowFileImage_Center_Msg(context, MyApplication.userDataDir + msgTxtImg + "/" + imgFileNamesImg[0], R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);//设置图片为图册第一张
                    } else
                        ImageShowHelper.ShowResourceImage_Center_round(context, R.drawable.ai6, viewHolder.imageView, 4);
                } else {
                    if (!TextUtils.isEmpty(row.getValue("firstFilePath")))
                        ImageShowHelper.ShowFileImage_Center_Msg(context, row.getValue("firstFilePath"), R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);
                    else if (imgFileNamesImg != null && imgFileNamesImg.length > 0) {
                        ImageShowHelper.ShowFileImage_Center_Msg(context, MyApplication.userDataDir + msgTxtImg + "/" + imgFileNamesImg[0], R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);//设置图片为图册第一张
                    } else
                        ImageShowHelper.ShowResourceImage_Center_round(context, R.drawable.ai6, viewHolder.imageView, 4);
                }

                // A sent row shows its stored dirCount and only counts the directory when that
                // field is empty. A received row shows the real file count. With the directory
                // gone, the stored dirCount is used.
                if (imgFileNamesImg != null) {
                    if (type == 20) {
                        if (TextUtils.isEmpty(dirCount))
                            dirCount = imgFileNamesImg.length + "";
                        viewHolder.imageCountText.setText(" " + dirCount + context.getString(R.string.msgMain_content_imgUnit) + " ");
                    } else
                        viewHolder.imageCountText.setText(" " + imgFileNamesImg.length + context.getString(R.string.msgMain_content_imgUnit) + " ");
                } else {
                    //已删除本地图片
                    viewHolder.imageCountText.setText(" " + dirCount + context.getString(R.string.msgMain_content_imgUnit) + " ");
                }

                viewHolder.imageView.setOnClickListener(new MsgClickListener(context, row, null, false));//点击图片的监听
                viewHolder.imageView.setOnLongClickListener(new MsgLongClickListener(row));
                break;
            case 3://收到的小视频消息
            case 30://发出的小视频消息
                // Integer division runs left to right. For example, 1920 / 17 = 112, times 5 = 560
                // px high, and 1080 / 3 = 360, times 2 = 720 px wide.
                int imgHeight = MyApplication.metricsHeight / 17 * 5;
                int imgWidth = MyApplication.metricsWidth / 3 * 2;
                File file_sight = new File(MyApplication.userDataDir + "sight/" + msgTxt);
                LayoutParams spparams = viewHolder.imageView.getLayoutParams();
                spparams.width = imgWidth;
                spparams.height = imgHeight;
                LayoutParams spCoverParams = viewHolder.imageCover.getLayoutParams();
                spCoverParams.width = imgWidth;
                spCoverParams.height = imgHeight;
                // Without the thumbnail file, the view is cleared to a plain grey box.
                if (file_sight.exists()) {
                    ImageShowHelper.ShowFileImage_Center_Msg(context, MyApplication.userDataDir + "sight/" + msgTxt, R.drawable.ai6, R.drawable.ai6, viewHolder.imageView);
                } else {
                    viewHolder.imageView.setImageDrawable(null);
                    viewHolder.imageView.setBackgroundColor(Color.parseColor("#ebebeb"));
                }

                viewHolder.imageView.setOnClickListener(new MsgClickListener(context, row, null, true));
                viewHolder.imageView.setOnLongClickListener(new MsgLongClickListener(row));
                break;

            case 4://收到的语音消息
            case 40://发出的语音消息
                long lenInSec = 0;
                if (!TextUtils.isEmpty(row.getValue("duration"))) {
                    lenInSec = Integer.parseInt(row.getValue("duration"));
                }
                int bubbleWidth = getAudioBubbleWidth(lenInSec);//计算生成语音条的长度
                viewHolder.contentText.setText("");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bubbleWidth, LayoutParams.WRAP_CONTENT);

                if (type == 40) {
                    viewHolder.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_list_r, 0, 0, 0);//右侧语音条
                    params.setMargins(0, 4, 0, 0);
                } else if (type == 4) {
                    // The red dot stays until isRead is set. MsgClickListener sets it to "1" when
                    // a received voice is played from the friend's content button.
                    if (TextUtils.isEmpty(row.getValue("isRead"))) {
                        viewHolder.redPointIndicator.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.redPointIndicator.setVisibility(View.GONE);
                    }
                    viewHolder.contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_list_l, 0, 0, 0);//左侧语音条
                    params.setMargins(0, 4, 0, 0);
                }
                viewHolder.contentLayout.setLayoutParams(params);
                // The duration label renders as, for example, 7''.
                viewHolder.durationText.setText(lenInSec + "''");

                // The voice constructor is used so the listener can animate contentText's left
                // drawable and hide the red dot.
                viewHolder.contentLayout.setOnClickListener(new MsgClickListener(context, viewHolder.contentText, row, viewHolder.redPointIndicator));
                viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(row));
                break;
            case 5://收到的vpdf消息
            case 50://发出的vpdf消息
                // Removes either separator form of the "doc" prefix, so "doc\a.pdf" and
                // "doc/a.pdf" both show as "a.pdf".
                String fileName = msgTxt.replace("doc\\", "").replace("doc/", "");
                viewHolder.fileIconView.setImageResource(FileImageHelper.getFileIcon(fileName));
                viewHolder.contentText.setText(fileName);
                String fileSize = row.getValue("fileSize");
                // Drops the last two characters of fileSize as a unit and divides by 1024.
                // "2048KB" gives 2.0 and shows "2.0MB", while any value up to 1024, including
                // exactly 1024, keeps the original string.
                String size = fileSize.substring(0, fileSize.length() - 2);
                float sizeInMb = Float.valueOf(size) / 1024;
                if (sizeInMb > 1) {
                    // This truncates rather than rounds: 2047 / 1024 = 1.999… shows "1.9MB".
                    size = String.valueOf(sizeInMb);
                    // Keeps the whole part, the point and one decimal.
                    size = size.substring(0, size.indexOf('.') + 2);
                    size += "MB";
                } else
                    size = fileSize;
                viewHolder.fileSizeText.setText(size);
                if (MyApplication.bigChatFontSize) {
                    // Both branches use three quarters of the screen width; only the text sizes
                    // differ.
                    viewHolder.contentLayout.getLayoutParams().width = MyApplication.metricsWidth / 4 * 3;
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    viewHolder.fileSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                } else {
                    viewHolder.contentLayout.getLayoutParams().width = MyApplication.metricsWidth / 4 * 3;
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    viewHolder.fileSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }

                viewHolder.contentLayout.setOnClickListener(new MsgClickListener(context, row, mac, false));
                viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(row));
                break;
            case 6://收到的名片消息
            case 60://发出的名片消息
                String name = row.getValue("name");
                // The avatar path is derived from msgTxt. When that file does not exist, the
                // default head resource is shown instead.
                String urlPath = ImageShowHelper.getHeadImage(msgTxt);
                Log.i("aaaaaaa", row.toString());
                int maxCardWidth = (int) (MyApplication.metricsWidth * 0.68);
                LayoutParams layoutParams = viewHolder.cardLayout.getLayoutParams();
                layoutParams.width = maxCardWidth;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                viewHolder.contentText.setText(name);
                File file = new File(urlPath);
                if (file.exists())
                    ImageShowHelper.ShowFileImage_Center_round(context, urlPath, R.drawable.defaulthead, R.drawable.defaulthead, viewHolder.imageView, 4);
                else
                    ImageShowHelper.ShowResourceImage_Center_round(context, R.drawable.defaulthead, viewHolder.imageView, 4);
                // The frag_personal_gongHao label appears only when the row has a non-empty
                // msgTxt.
                if (TextUtils.isEmpty(row.getValue("msgTxt")))
                    viewHolder.cardInfoText.setText("");
                else
                    viewHolder.cardInfoText.setText(context.getString(R.string.frag_personal_gongHao));
                if (MyApplication.bigChatFontSize) {
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                Log.i(TAG, "名片 " + row);
                // A tap on the card passes the whole serialized row, rowStr, to XiangXiActivity.
                viewHolder.cardLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, XiangXiActivity.class);
                        intent.putExtra("rowStr", row.rowStr);
                        context.startActivity(intent);
                    }
                });
                viewHolder.cardLayout.setOnLongClickListener(new MsgLongClickListener(row));
                break;
            case 7://收到的撤回消息
            case 70://发出的撤回消息
                // Recalled messages hide the message bubble; the base adapter shows the recall tip.
                viewHolder.contentLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * With W as the screen width, the base is W/5 and the step is W/35. 1 to 2 s gives the base, 3
     * to 10 s adds (s-2) steps, 11 to 59 s adds 8 + s/10 - 1 steps, and 60 s or more adds 13
     * steps. A duration of 0 or less gives 0.
     */
    public static int getAudioBubbleWidth(long lenInSec) {
        int bubbleWidth = MyApplication.metricsWidth / 35;
        int res;
        if (lenInSec <= 2 && lenInSec > 0) {
            res = MyApplication.metricsWidth / 5;
        } else if (lenInSec <= 10) {
            // For example, with W = 1080 (base 216, step 30), 5 s gives 216 + 3*30 = 306 and 10 s
            // gives 456. Zero gives -2, which is clamped to 0.
            res = (int) (lenInSec - 2);
            if (res >= 0)
                res = MyApplication.metricsWidth / 5 + bubbleWidth * res;
            else
                res = 0;
        } else {
            // 25 s gives 2 - 1 = 1, so 216 + 9*30 = 486. 11 s gives 0, so 456, which continues on
            // from 10 s. 60 s or more caps at 216 + 13*30 = 606.
            res = ((int) (lenInSec / 10)) - 1;
            if (lenInSec >= 60)
                res = MyApplication.metricsWidth / 5 + bubbleWidth * 13;
            else
                res = MyApplication.metricsWidth / 5 + bubbleWidth * (8 + res);
        }

        return res;
    }

}
