/*
 * Stores and finds group rows across two Tbl tables and renders a group avatar from member
 * pictures. Lookups search the first table and fall back to the second, loading each one only when
 * it is empty. The avatar is built from one bitmap per member, up to nine, combined with
 * Helper4Image.makeCollage and written as a JPEG under userListDir.
 */
package com.example.netvmeet.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.example.myImageutil.helper.LruCacheHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.Helper4Image;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupData {
	/**
	 * Computed once, when the class is first used, from MyApplication.userDataDir.
	 */
	public static String userListDir = MyApplication.userDataDir
			+ "Data/rows/BASE/epuserlist/";
	
	public static String rootDir = "BASE";


	public static String generateRandomId() {
		// Each "FF" is replaced by "00"; both are two characters, so the id keeps its length.
		String rowId = Helper4Code.randomHex(12).replace("FF", "00");
		return rowId;
	}
	
	public static Row saveGroupRowWithCache(String rowId, String chartMac,
			String groupmac, String name, String groupDesc, Tbl tbl, Tbl epCallTalkTbl) {
		Row row = new Row();
		row.setValue("rowid1", rowId);
		row.setValue("rowCreatMac", chartMac);
		row.setValue("members", groupmac);
		row.setValue("name", name);
		epCallTalkTbl.load();
		int action;
		// If rowId is already in the talk table, the row is added to that table through
		// insertGroupRow instead. groupDesc is stored only in that case.
		if (epCallTalkTbl.rowMap.get(rowId) == null) {
			action = 0;
		} else {
			action = 1;
		}
		boolean isExistTalk = action == 0 ? false : true;
		if (!isExistTalk) {
			tbl.addRow(row);
			tbl.save();
		} else {
			GroupData.insertGroupRow(rowId, chartMac, groupmac, name, groupDesc, epCallTalkTbl);
		}
		// The returned row is the one built here; in the existing-talk branch it is not the row
		// that was added to a table.
		return row;
	}

	public static Row insertGroupRow(String rowId, String chartMac,
			String groupmac, String name, String groupdesc, Tbl tbl) {
		Row row = new Row();
		row.setValue("rowid1", rowId);
		row.setValue("rowCreatMac", chartMac);
		row.setValue("members", groupmac);
		row.setValue("name", name);
		row.setValue("groupdesc", groupdesc);
		tbl.addRow(row);
		tbl.save();
		return row;
	}

	public static void removeGroupRow(String rowId, Tbl tbl, Tbl epCallTalkTbl) {
		Row groupRow = GroupData.findGroupRow(rowId, tbl, epCallTalkTbl);
		if (groupRow != null) {
			// Both tables are saved because the found row may come from either one.
			groupRow.delete();
			tbl.save();
			epCallTalkTbl.save();
		}
	}

	public static Row findGroupRow(String group, Tbl tbl, Tbl epCallTalkTbl) {
		// A table that already has rows is not reloaded from storage.
		if (tbl.rows.size() == 0)
			tbl.load();
		Row rowOAList = tbl.rowMap.get(group);
		if (rowOAList == null) {
			if(epCallTalkTbl.rows.size() == 0)
				epCallTalkTbl.load();
			rowOAList = epCallTalkTbl.rowMap.get(group);
		}
		return rowOAList;
	}

	private static Bitmap[] loadMemberBitmaps(Context context, String membersStr) {
		Bitmap[] bitmaps;
		int length = 9;
		// At most nine slots are made. For example, "a,,b" gives three slots with the default head
		// in the middle one. split drops trailing empty pieces, so "a,b," gives two. membersStr
		// must not be null.
		if(membersStr.split(",").length >= 9){
			bitmaps = new Bitmap[length];
		} else{
			bitmaps = new Bitmap[membersStr.split(",").length];
		}
		Bitmap defbmp = ImgTools.loadBitmap(context, R.drawable.defaulthead);
		int index = 0;
		for (String useMac : membersStr.split(",")) {
			if (index >= 9){
				break;
			}
			if (TextUtils.isEmpty(useMac)) {
				bitmaps[index] = defbmp;
			} else {
				// Each member picture is looked up by this cache key at 100 by 100, falling back
				// to the default head.
				String path = "BASE\\epuserlist\\" + useMac + "\\original";
				bitmaps[index] = LruCacheHelper.getInstance()
						.getBitmapFromLocal(path, 100, 100, defbmp);
			}
			index++;
		}
		return bitmaps;
	}

	/**
	 * 保存组头像
	 * 
	 * @param context
	 * @param membersStr
	 * @param fileName
	 */
	public static void saveGroupAvatar(Context context, String membersStr,
			String fileName) {
		Bitmap sourcebitmap = Helper4Image
				.makeCollage(loadMemberBitmaps(context, membersStr));
		String savePath = userListDir + fileName + ".jpg";
		File file = new File(savePath);// 将要保存图片的路径
		FileOutputStream out = null;
		try {
			// Missing parent folders are created first. Failures to create or open the file are
			// swallowed, so no image is written and the caller sees no error.
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			out = new FileOutputStream(file);
			sourcebitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
