/*
 * Shows a hard-coded personal profile as a list of label and value rows, filled with the current
 * user name and its pinyin. onCreate finds the list, builds the info row, and only then hands it
 * to showInfo. showInfo turns each field into a list row for InfoMeAdapter.
 */
package com.example.netvmeet.hr;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 个人信息
 */
public class InfoMeActivity extends BaseActivity {
	
	private ListView listView;
	/**
	 * Holds one value per field key. initInfo builds it before showInfo reads it.
	 */
	private Row info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_me);
		initViews();
		initInfo();
		showInfo(info);
	}

	/** 显示员工信息 */
	private void showInfo(Row info) {
		// The three arrays are read side by side, giving a key, a display label and a 0 or 1 flag
		// for each entry. They must keep the same length and order, and each key must match one
		// set in initInfo.
		ArrayList<Row> rows = Row2ListUtil.buildRowsFromArrays(info, new String[]{
				"rowid1",
				"name",
				"nameUsed",
				"namePinyin",
				"sex",
				"birthplace",
				"citizenship",
				"religion",
				"maritalStatus",
				"maritalStatusStartAt",
				"nation",
				
				"personalIdentity",
				"accountNature",
				"nativePlace",
				"employNoPre",
				"hobbies",
				"remarks",
		}, new String[] {
				"员工编号",
				"姓名",
				"曾用名",
				"汉语拼音姓名",
				"性别",
				"出生地",
				"国籍",
				"宗教",
				"婚姻状况",
				"婚姻状况起始于",
				"民族",
				
				"个人身份",
				"户口性质",
				"籍贯",
				"原员工编号",
				"特长/爱好",
				"备注",
		},
		new int[] {
			1,
			1,
			0,
			0,
			0,
			1,
			0,
			0,
			0,
			0,
			1,
			
			0,
			0,
			0,
			0,
			0,
			
			1,
		});
		InfoMeAdapter adapter = new InfoMeAdapter(this, rows);
		listView.setAdapter(adapter);
	}
	/** 汉字转拼音 */
	private String toPinyin(String chinese) {
		// Upper case without tones, so each character yields plain capital syllables.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c,
						format);
				// A character with no pinyin reading gives null and is skipped. A character with
				// several readings adds all of them, so a name can yield more syllables than it
				// has characters. Every syllable is followed by a space, including the last one.
				if (pinyins != null) {
					for (String pinyin : pinyins) {
						if (!TextUtils.isEmpty(pinyin)) {
							builder.append(pinyin + " ");
						}
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination skips only the current character, and the loop goes on.
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	private void initInfo() {
		// Every value is hard-coded except name and namePinyin, which both come from
		// MyApplication.userName.
		info = new Row();
		info.setValue("rowid1", "0001");
		info.setValue("name", MyApplication.userName);
		info.setValue("nameUsed", "无");
		info.setValue("namePinyin", toPinyin(MyApplication.userName));
		info.setValue("sex", "女");
		info.setValue("birthplace", "北京");
		info.setValue("citizenship", "中国");
		info.setValue("religion", "无");
		info.setValue("maritalStatus", "未婚");
		info.setValue("maritalStatusStartAt", "无");
		info.setValue("nation", "汉");
		
		info.setValue("personalIdentity", "保密");
		info.setValue("accountNature", "未知");
		info.setValue("nativePlace", "北京");
		info.setValue("employNoPre", "无");
		info.setValue("hobbies", "爬山");
		info.setValue("remarks", "黄梅时节家家雨，青草池塘处处蛙。有约不来过夜半，闲敲棋子落灯花。");
	}
	private void initViews() {
		t_back_text.setText("个人信息");
		listView = (ListView) findViewById(R.id.hr_infome_lv);
	}
}
