/*
 * Displays one person's detail card from data passed in the launching Intent: name, work number,
 * company, department text and an optional head photo. A background thread asks a server for the
 * person's sex over a raw socket and posts the answer through the handler, so the sex icon is set
 * on the UI thread. Tapping the small photo reveals a large copy, tapping the copy hides it, and
 * the send-message button opens the chat screen.
 */
package com.example.netvmeet.NewTreeActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.msg.MsgMain;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TreeShowActivity extends BaseActivity {

	private TextView nameText;
	private LinearLayout nameLayout;
	private ImageView sexImage;
	private ImageView headImage,bigUserIcon;
	private TextView workNoText;
	private TextView depText, depHintText;
	private TextView companyText;
	private TextView deptText;
	private TextView positionText, positionHintText;
	private TextView postText,postTextView;
	private TextView telephoneText;
	private TextView phoneNumberText;
	private ImageView phoneImage;
	private RelativeLayout telephoneLayout;
	private TextView mailText;
	private TextView mailLabelText;
	private ImageView mailImage;
	private TextView regionText;
	private ImageView callImage;
	private RelativeLayout mailLayout;
	private RelativeLayout callLayout;
	private TextView signText;
	private ImageView sendImage;
	private RelativeLayout sendSmsLayout;
	private TextView inviteNameText;
	private ImageView inviteImage;
	private RelativeLayout inviteLayout;
	private TextView moreInfoTitle;
	private TextView moreInfoDetail;
	private Button sendMsgButton,addUserButton;
	/**
	 * userName and mac are copied from the "name" and "mac" extras in onCreate and later forwarded
	 * to the chat screen. sex is written by the query thread before the posted UI update reads it.
	 */
	private String userName,sex,mac;
	private Bitmap headBitmap; 
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler=new Handler();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treeshow);
		t_back_text.setText(R.string.detail_back_txt);
		
		
		// Must precede all view access below, since every view field stays null until it runs.
		bindViews();
		
		final Intent intent = getIntent();
		final String workNo=intent.getStringExtra("Msg");
		final byte[] imageBytes = intent.getByteArrayExtra("img");

		userName=intent.getStringExtra("name");
		mac=intent.getStringExtra("mac");
		// A missing or empty photo byte array both fall back to the default head image; only a
		// non-empty array is decoded, and one drawable backs both the small and the large view.
		if (imageBytes==null) {
			headImage.setImageResource(R.drawable.defaulthead);
			bigUserIcon.setImageResource(R.drawable.defaulthead);
		}else if (imageBytes.length==0) {
			headImage.setImageResource(R.drawable.defaulthead);
			bigUserIcon.setImageResource(R.drawable.defaulthead);
		}else {
			headBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			BitmapDrawable bd=new BitmapDrawable(headBitmap);
			headImage.setBackgroundDrawable(bd);
			bigUserIcon.setBackgroundDrawable(bd);
		}
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bigUserIcon.setVisibility(View.VISIBLE);
			}
		});
		bigUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bigUserIcon.setVisibility(View.INVISIBLE);
			}
		});
		String companyName=intent.getStringExtra("company");
		String depName=intent.getStringExtra("dep");
		if (userName==null) {
			nameText.setText(R.string.myApp_unknown_name);
		} else {
			nameText.setText(userName);
		}
		workNoText.setText("工号:"+workNo);
		depText.setText("示例企业");
		companyText.setText(companyName);
		positionText.setText(depName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network query runs off the main thread. A null result, returned on
				// any failure, leaves the sex icon untouched.
				String sexStr=querySexAndPosition(workNo);
				if (sexStr!=null) {
					String[] array=sexStr.split(",");
					// Only the first comma-separated field is used; e.g. a reply "1,manager" gives
					// sex "1".
					sex=array[0];
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The sex icon is shown only when a non-empty photo was passed. "1"
							// picks the male icon, "0" the female one, and any other value leaves
							// the icon as laid out.
							if (imageBytes==null) {
								sexImage.setVisibility(View.GONE);
							}else if (imageBytes.length>0) {
								if (sex.equals("1")) {
									sexImage.setVisibility(View.VISIBLE);
									sexImage.setBackgroundResource(R.drawable.sex_male);
								}else if (sex.equals("0")) {
									sexImage.setVisibility(View.VISIBLE);
									sexImage.setBackgroundResource(R.drawable.sex_female);
								}
							}else{
								sexImage.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}).start();
		setSendMsgListener();
	}
	//发送包头和工号, 再读取回复的包头和内容
	public String querySexAndPosition(String workeNo){
		// The request is a PkgHead with type GetSexAndPostion and the body length, followed by the
		// work number bytes in the platform default charset. The reply is a 32-byte header
		// followed by a body of the length that header states. Returns the body as a string, or
		// null if anything throws.
		Msgobj msg=new Msgobj();
		msg.type=InfoType.GetSexAndPostion;
		msg.content=workeNo;
		Socket sock=null;
		try {
			PkgHead phead=new PkgHead();
			phead.setInfoType(msg.type);
			SocketObj so=new SocketObj();
			sock=new Socket(so.getHost(), 30003);
			OutputStream os=sock.getOutputStream();
			byte[] buf=workeNo.getBytes();
			phead.setBodyLength(buf.length);
			os.write(phead.toBytes());
			os.write(buf);
			byte[] headBuf=new byte[32];
			InputStream in=sock.getInputStream();
			// readFully blocks until all 32 header bytes arrive and throws if the stream ends
			// first, which makes the method return null.
			new DataInputStream(in).readFully(headBuf);
			phead=new PkgHead();
			phead.parse(headBuf);
			buf=new byte[1024];
			ByteArrayOutputStream bao=new ByteArrayOutputStream();
			int total=0;
			// Reads in chunks of up to 1024 bytes until at least the announced body length has
			// arrived or the stream ends; e.g. a 1500-byte body needs at least two reads. The loop
			// body runs once even for a zero-length body.
			do {
				int n=in.read(buf);
				if (n<=0)
					break;
				total+=n;
				bao.write(buf, 0, n);
			} while (total<phead.getBodyLength());
			buf=bao.toByteArray();
			// Decoded with the platform default charset, the same one used to encode the request
			// body.
			String result=new String(buf);
			bao.close();
			os.close();
			in.close();
			sock.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing here also covers the exception path; a second close after the normal path
			// has no further effect.
			if (sock!=null) {
				try {
					sock.close();
				} catch (Exception e) {
				}
			}
		}
	}
	private void bindViews() {
		headImage = (ImageView) findViewById(R.id.iv_touxiang);
		nameText=(TextView) findViewById(R.id.tv_name);
		sexImage = (ImageView)findViewById(R.id.sex);
		nameLayout=(LinearLayout) findViewById(R.id.ll_name);
		workNoText=(TextView) findViewById(R.id.tv_fxid);
		depHintText = (TextView) findViewById(R.id.tv_dep_hint);
		depText=(TextView) findViewById(R.id.tv_dep);
		deptText=(TextView) findViewById(R.id.tv_bumen);
		companyText=(TextView) findViewById(R.id.tv_bm);
		positionHintText = (TextView) findViewById(R.id.tv_zhiwei);
		positionText = (TextView) findViewById(R.id.tv_zw);
		postText=(TextView) findViewById(R.id.tv_post);
		postTextView = (TextView) findViewById(R.id.tv_posttext);
		telephoneText = (TextView)findViewById(R.id.tv_telephone);
		phoneNumberText = (TextView)findViewById(R.id.phonenumber);
		phoneImage = (ImageView)findViewById(R.id.phone);
		telephoneLayout = (RelativeLayout)findViewById(R.id.activity_xiangxi_telephone);
		mailLabelText = (TextView)findViewById(R.id.tv_mail);
		mailText = (TextView)findViewById(R.id.mail);
		mailImage = (ImageView)findViewById(R.id.mail_img);
		mailLayout = (RelativeLayout)findViewById(R.id.activity_xiangxi_mail);
		regionText = (TextView)findViewById(R.id.tv_region_temp);
		callImage = (ImageView)findViewById(R.id.call);
		callLayout = (RelativeLayout)findViewById(R.id.activity_xiangxi_call);
		signText = (TextView)findViewById(R.id.tv_sign_temp);
		sendImage = (ImageView)findViewById(R.id.send);
		sendSmsLayout = (RelativeLayout)findViewById(R.id.activity_xiangxi_send_sms);
		inviteNameText = (TextView)findViewById(R.id.tv_invite_name);
		inviteImage = (ImageView)findViewById(R.id.iv_invite);
		inviteLayout = (RelativeLayout)findViewById(R.id.activity_xiangxi_invite);
		moreInfoTitle = (TextView)findViewById(R.id.tv_more_info_title);
		moreInfoDetail = (TextView)findViewById(R.id.tv_more_info_detail);
		sendMsgButton=(Button) findViewById(R.id.btn_sendmsg);
		addUserButton=(Button) findViewById(R.id.btn_addUser);
		bigUserIcon = (ImageView) findViewById(R.id.xiangxi_userbigicon);
		
	}
	//发送消息监听
	private void setSendMsgListener(){
		// The name and MAC address are read at click time; either may be null if the launching
		// Intent lacked it.
		sendMsgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TreeShowActivity.this, MsgMain.class);
				intent.putExtra("name",userName);
				intent.putExtra("currmac",mac);
				startActivity(intent);
			}
		});
	}
	

}
