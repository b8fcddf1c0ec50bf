/*
 * Tests the "Me" page and the screens that act for the signed-in account: its details and QR code,
 * avatar upload, received documents, external authorization and PC login confirmation.
 * startLauncher walks the start-up screens to the launcher and is also used by ImagesTest and
 * SettingsTest. qrText decodes the bitmap in an ImageView with ZXing, and middle samples a view's
 * centre pixel for polling. The tests share static application state (MyApplication.myRow,
 * isCheckReg, Shared.loadingDone) and the account ME and server folder from AppTestBase, so some
 * tests set that state first or wait for it.
 */
package com.example.netvmeet.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.activity.AuthorizeActivity;
import com.example.netvmeet.activity.CodeActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.PCLogConfirmActivity;
import com.example.netvmeet.activity.UserInfoActivity;
import com.example.netvmeet.activity.VpdfActivity;
import com.example.netvmeet.service.ServiceHelper;
import com.fentara.netsocket.data.Row;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;
import com.example.netvmeet.util.Shared;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Me" page, the account's details and avatar, and the screens that act for the account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends AppTestBase {

    /** Opens the launcher as the app does after unlock (Reg, Wel, fingerprint screen, gesture). */
    static LauncherActivity startLauncher() {
        // A launcher intent aimed at RegActivity, the same form a home-screen start uses.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), RegActivity.class);
        Activity reg = Robolectric.buildActivity(RegActivity.class, main).setup().get();
        // When the static loading flag is already set, registration goes straight to the launcher.
        // Otherwise the welcome, fingerprint and gesture screens have to be passed in order.
        if (Shared.loadingDone) {
            return StartApp.next(reg, LauncherActivity.class);
        }
        Activity finger = StartApp.next(StartApp.next(reg, WelActivity.class), FingerPrintActivity.class);
        // Tapping this view on the fingerprint screen moves on to the gesture lock.
        finger.findViewById(R.id.wel_con).performClick();
        GestureLockActivity lock = StartApp.next(finger, GestureLockActivity.class);
        // The next step expects the launcher, so this sequence of points must unlock the gesture
        // screen.
        StartApp.draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 5, 7, 8, 9);
        return StartApp.next(lock, LauncherActivity.class);
    }

    /** The text of the QR code drawn in view. */
    static String qrText(ImageView view) throws Exception {
        Drawable d = view.getDrawable();
        // The cast fails with ClassCastException if the view shows anything other than a bitmap
        // drawable.
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies every ARGB pixel row by row, using the width as the stride.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing turns the pixels into luminance, binarizes them and decodes. It throws
        // NotFoundException when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void meShowsTheAccountFromTheServerAndItsQrCode() throws Exception {
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.footer3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) launcher.findViewById(R.id.myspace_name);
        TextView number = (TextView) launcher.findViewById(R.id.myspace_mac);
        // The name comes from the server asynchronously, so it is polled for rather than read at
        // once.
        await(() -> "张三".contentEquals(name.getText()));
        assertEquals(launcher.getString(R.string.frag_personal_gongHao) + "10001", number.getText().toString());

        launcher.findViewById(R.id.myspace_code).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The code text is "USER", the ∈ separator (U+2208) and the account's mac.
        assertEquals("USER\u2208" + ME, qrText((ImageView) dialog.findViewById(R.id.code_img)));
    }

    @Test
    public void meLeftBeforeTheAccountArrivesKeepsTheAppRunning() throws Exception {
        // Built directly, without the start-up flow, so the account may not be loaded when the
        // page opens.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.get().findViewById(R.id.footer3).performClick();
        TextView name = (TextView) controller.get().findViewById(R.id.myspace_name);
        controller.pause().stop().destroy(); // the launcher closed while the account is still being fetched
        // Passing means the late result still reaches the detached view without crashing the app's
        // process.
        await(() -> "张三".contentEquals(name.getText()));
    }

    @Test
    public void codeScreenShowsItsCodeAndClosesWhenTheOrderIsTaken() throws Exception {
        Intent call = new Intent(context(), CodeActivity.class).putExtra("codeUri", "CANTEEN\u2208order\u2208o1")
                .putExtra("back_text", "取餐码");
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, call).setup().get();
        assertEquals("CANTEEN\u2208order\u2208o1", qrText((ImageView) code.findViewById(R.id.code_img)));
        // The result is already set to RESULT_OK while the screen is showing, before any order
        // broadcast.
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // The broadcast is delivered only when the main looper runs, which is why the idle call
        // comes before the check.
        context().sendBroadcast(new Intent("iHN.chng.com.cn.car_me"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code.isFinishing());
    }

    /** Opens the account's details from the "Me" page. */
    static UserInfoActivity openUserInfo() {
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.footer3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The header row on the "Me" page opens the account's details.
        launcher.findViewById(R.id.rl).performClick();
        return StartApp.next(launcher, UserInfoActivity.class);
    }

    /** The colour at the middle of the bitmap view shows, or 0 while it shows none. */
    static int middle(ImageView view) {
        // Returns 0, which is transparent black, for a null or non-bitmap drawable. That value
        // never equals Color.RED and never passes a green threshold, so the polls keep waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Centre by integer division; for example, a 250 by 250 bitmap is sampled at (125,125).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        ImageShowUtil.getInstance().deleteCache("BASE", "epuserlist", ME);
        UserInfoActivity info = openUserInfo();
        await(() -> "张三".contentEquals(((TextView) info.findViewById(R.id.username)).getText()));
        assertEquals("示例发电公司", ((TextView) info.findViewById(R.id.department)).getText().toString());
        // The icon opens a choice, and usericon2 picks from the gallery, which is shown by the
        // ACTION_PICK check below.
        info.findViewById(R.id.userinfo_icon).performClick();
        info.findViewById(R.id.usericon2).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // Answers the pick with a media URI; the activity then starts a crop on that same URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(chosen, crop.getData());
        Bitmap face = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        // Subscribing before the crop result is delivered means an upload-success broadcast sent
        // right away is not missed.
        List<Intent> sent = receive("iHN.chng.com.cn.socket_sendfileSuccess");
        // The crop returns a 250 by 250 red bitmap in the "data" extra, which is what gets
        // uploaded.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
        await(() -> !sent.isEmpty());

        // The upload lands in the server's row folder, and the test reads it back to check size
        // and colour.
        Bitmap stored = BitmapFactory.decodeFile(new File(serverDir, "Data/rows/BASE/epuserlist/" + ME + ".jpg").getPath());
        assertEquals(250, stored.getWidth());
        assertEquals(Color.RED, stored.getPixel(125, 125));
        // A fresh details screen has to show the uploaded icon, not an older cached one.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> middle((ImageView) again.findViewById(R.id.icon)) == Color.RED);
    }

    /** Without the account's row at hand, the details come from the server, each in its own field. */
    @Test
    public void detailsFetchedFromServerKeepTheUnit() throws Exception {
        // With no cached row, the details screen has to ask the server.
        MyApplication.myRow = null;
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Department, unit and position are checked separately, so values that get merged or
        // shifted between fields fail here.
        await(() -> "示例发电公司".contentEquals(((TextView) info.findViewById(R.id.department)).getText()));
        assertEquals("本部", ((TextView) info.findViewById(R.id.unit)).getText().toString());
        assertEquals("主任", ((TextView) info.findViewById(R.id.userposition)).getText().toString());
    }

    @Test
    public void cameraPictureIsCroppedAndACancelledCropUploadsNothing() throws Exception {
        ImageShowUtil.getInstance().deleteCache("BASE", "epuserlist", ME);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // usericon1 starts the camera, as the ACTION_IMAGE_CAPTURE check confirms.
        info.findViewById(R.id.usericon1).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data intent. The picture is found through the EXTRA_OUTPUT URI,
        // which the crop receives as its data.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        List<Intent> sent = receive("iHN.chng.com.cn.socket_sendfileSuccess");
        // With the crop cancelled, nothing is broadcast and no file reaches the server.
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        assertFalse(new File(serverDir, "Data/rows/BASE/epuserlist/" + ME + ".jpg").exists());
    }

    @Test
    public void myDocumentsListsReceivedDocumentsNewestFirstAndSearches() throws Exception {
        // documents converted for the account, as the push service records them
        ServiceHelper.saveVpdfRecord(new Row("infoType\u2248vpdf\u222Bsender\u2248FF-00-00-00-00-02\u222BmsgTxt\u2248plan.docx"
                + "\u222BfileSize\u22482048\u222Bdatetime\u22482026-01-02 10:00:00\u222BsrvPath\u2248doc\\a"));
        // Records are key≈value pairs joined by ∫ (U+2248 and U+222B). This one has the later
        // datetime, and its msgTxt is listed as the file name.
        ServiceHelper.saveVpdfRecord(new Row("infoType\u2248vpdf\u222Bsender\u2248FF-00-00-00-00-02\u222BmsgTxt\u2248minutes.pdf"
                + "\u222BfileSize\u22481024\u222Bdatetime\u22482026-03-01 09:00:00\u222BsrvPath\u2248doc\\b"));
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.footer3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.vpdf_layout).performClick();
        VpdfActivity docs = StartApp.next(launcher, VpdfActivity.class);
        ListView list = (ListView) docs.findViewById(R.id.vpdf_list);
        // Both records are listed, with the later datetime first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("minutes.pdf", ((Row) list.getAdapter().getItem(0)).getValue("fileName"));
        ((EditText) docs.findViewById(R.id.search_edit)).setText("plan");
        // The filter runs as the search text is set; "plan" matches only plan.docx.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("plan.docx", ((Row) list.getAdapter().getItem(0)).getValue("fileName"));
    }

    @Test
    public void authorizeReturnsTheAccountEncrypted() throws Exception {
        // Authorization reads the loaded account row, so the test waits for it first.
        await(() -> MyApplication.myRow != null);
        Intent call = new Intent(context(), AuthorizeActivity.class).putExtra("name", "外部应用");
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, call).setup().get();
        assertEquals("外部应用", ((TextView) authorize.findViewById(R.id.wenzi)).getText().toString());
        authorize.findViewById(R.id.sure).performClick();
        // 100 is the result code for consent; the extras carry the number and password as DES hex
        // text.
        assertEquals(100, shadowOf(authorize).getResultCode());
        Intent result = shadowOf(authorize).getResultIntent();
        assertEquals("10001", decrypt(result.getStringExtra("No")));
        assertEquals("YOUR_PASSWORD", decrypt(result.getStringExtra("Pwd")));
        assertTrue(authorize.isFinishing());
    }

    @Test
    public void authorizeWithoutAnAccountSendsToRegistrationAndBackCancels() throws Exception {
        // Marks the app as not registered.
        MyApplication.isCheckReg = false;
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        authorize.findViewById(R.id.sure).performClick();
        // Without an account, confirming returns 103 and starts registration with Firstlog set to
        // "wdd".
        assertEquals(103, shadowOf(authorize).getResultCode());
        Intent reg = shadowOf(authorize).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("wdd", reg.getStringExtra("Firstlog"));

        AuthorizeActivity back = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        back.findViewById(R.id.t_back).performClick();
        // Leaving through the back control returns 101.
        assertEquals(101, shadowOf(back).getResultCode());
    }

    /** The caller's side of the DES hex text AuthorizeActivity returns. */
    private static String decrypt(String hex) throws Exception {
        // DES in ECB mode with PKCS5 padding, the same scheme the returned text is assumed to use.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Arrays.copyOf fits the key bytes to exactly 8, cutting longer keys and zero-filling
        // shorter ones.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_DES_KEY".getBytes("UTF-8"), 8), "DES"));
        // Two hex characters per byte; for example, "0a1f" becomes 2 bytes. An odd final character
        // is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Parsed in base 16 and cast to a byte, which keeps the low 8 bits; for example, "ff"
            // is 255 and becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // doFinal strips the padding and throws BadPaddingException if the key or the data does
        // not match.
        return new String(des.doFinal(bytes), "UTF-8");
    }

    @Test
    public void pcLoginConfirmAnswersTheServer() throws Exception {
        // as MyServiceZHY opens it for a pushed Msg "上线请求"
        Intent pushed = new Intent(context(), PCLogConfirmActivity.class).putExtra("Ren", "上线请求")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PCLogConfirmActivity confirm = Robolectric.buildActivity(PCLogConfirmActivity.class, pushed).setup().get();
        assertEquals("PC端登录确认", ((TextView) confirm.findViewById(R.id.log_tv)).getText().toString());
        // the PC client of this account (its mac with F0- for FF-) waits on its push channel
        String pc = ME.replaceFirst("FF-", "F0-");
        // The peer listens on the PC's channel before the click, so the pushed message is caught.
        // try-with-resources closes it even if an assertion fails.
        try (Peer peer = new Peer(pc)) {
            confirm.findViewById(R.id.log_confirm).performClick();
            assertTrue(confirm.isFinishing());
            // The message tells the PC client which mac it is: "mac@" followed by its own id.
            assertEquals("mac@" + pc, peer.next(InfoType.Msg));
        }
        // The toast appears after the send completes, so it is polled for.
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
