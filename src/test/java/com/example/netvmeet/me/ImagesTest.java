/*
 * Tests the album picker, its preview and crop screens, and the account icon fetched over the
 * socket, with Robolectric drawing real bitmaps through native graphics. Before each test, three
 * solid-colour JPEGs are written under the camera folder, and a content provider is registered
 * under the media store authority that answers every query with the paths held in the static
 * photos array. openPicker starts the picker and waits until its grid lists as many entries as
 * that array holds. A test that reassigns the array before opening the picker therefore changes
 * both what the picker loads and what openPicker waits for.
 */
package com.example.netvmeet.me;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.activity.ViewPagerActivity;
import com.example.netvmeet.clip.PhotoClipActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album picker, the crop screen, and icons fetched over the socket. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends AppTestBase {
    /**
     * Shared by the setup, Media.query and the tests. query reads it anew on each call, so
     * reassigning it before a picker opens changes the rows that picker loads.
     */
    private static String[] photos;

    /** The device's media store: the photos saved on it. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has one column, the media store's file path column. Projection,
            // selection, arguments and sort order are all ignored, so every query returns all of
            // photos in array order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String photo : photos) {
                cursor.addRow(new Object[]{photo});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates the parent folders, fills a width by height ARGB bitmap with one colour, writes it
     * as a JPEG and returns the file's path. The result of mkdirs is not checked, so folders that
     * already exist do not matter.
     */
    private static String jpeg(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy. Quality 95 keeps a flat colour close to its value, which the colour
            // thresholds in the tests depend on.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    @Before
    public void photosOnTheDevice() throws IOException {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The three files are 200 by 100 pixels, all blue and identical in content. Only their
        // names set them apart, so the tests tell entries apart by the paths the grid adapter
        // reports.
        photos = new String[]{jpeg(new File(camera, "a.jpg"), 200, 100, Color.BLUE),
                jpeg(new File(camera, "b.jpg"), 200, 100, Color.BLUE),
                jpeg(new File(camera, "c.jpg"), 200, 100, Color.BLUE)};
        // Registered after photos is assigned, so the first query already sees this test's files.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The picker as a notice or form opens it (flag -1), with the photos listed. */
    private static ShowImageActivity openPicker() throws Exception {
        Intent call = new Intent(context(), ShowImageActivity.class).putExtra("flag", -1);
        ShowImageActivity picker = Robolectric.buildActivity(ShowImageActivity.class, call).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_child);
        // The grid fills asynchronously. The target is read from photos at call time, so it is 3
        // after the setup and 2 in the damaged-photo test.
        await(() -> grid.getAdapter().getCount() == photos.length);
        return picker;
    }

    @Test
    public void albumPickerReturnsTheChosenPaths() throws Exception {
        ShowImageActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_child);
        // getView with a null convertView builds a fresh row for the position; clicking its
        // checkbox selects that photo, here positions 0 and 2.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.child_checkbox).performClick();
        picker.btn_ok.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // dirCount holds the number of chosen paths, 2 here, and matches the number of entries in
        // imgpath.
        assertEquals(2, result.getIntExtra("dirCount", 0));
        // the callers read the paths as a comma list
        assertEquals(new HashSet<>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(2))),
                new HashSet<>(Arrays.asList(result.getStringExtra("imgpath").split(","))));
    }

    @Test
    public void cropFromThePreviewWritesThePictureBack() throws Exception {
        ShowImageActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_child);
        // Taps position 1 with id 1; the view argument is null because only the position matters
        // to the assertions that follow.
        grid.performItemClick(null, 1, 1);
        ViewPagerActivity preview = StartApp.next(picker, ViewPagerActivity.class);
        preview.findViewById(R.id.clip).performClick();
        PhotoClipActivity clip = StartApp.next(preview, PhotoClipActivity.class);
        String path = clip.getIntent().getStringExtra("path");
        // The crop screen gets the tapped photo's path in the "path" extra and overwrites that
        // same file when confirmed.
        assertEquals(grid.getAdapter().getItem(1), path);
        clip.btn_ok.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        assertTrue(clip.isFinishing());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the size of the written file.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // the frame starts a tenth inside each edge of the picture
        assertEquals(160, size.outWidth);
        // For the 200 by 100 photo the frame is inset 20 on the left and right and 10 at the top
        // and bottom: 200 - 2×20 = 160 wide and 100 - 2×10 = 80 high.
        assertEquals(80, size.outHeight);
    }

    @Test
    public void pickerDropsDamagedPhotosAndReturnsNothingWithoutAChoice() throws Exception {
        File damaged = new File(new File(photos[0]).getParentFile(), "d.jpg");
        // The bytes are plain text, so decoding this file as an image fails.
        Files.write(damaged.toPath(), "not a picture".getBytes("UTF-8"));
        // One good photo and one damaged one. openPicker waits for a count of 2, so the damaged
        // file still shows in the grid and is dropped only on confirm.
        photos = new String[]{photos[0], damaged.getPath()};
        ShowImageActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gridview_child);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.child_checkbox).performClick();
        picker.btn_ok.performClick();
        // The toast puts the number of dropped files, 1, between two string resources.
        assertEquals(picker.getString(R.string.showImg_bad_hint1) + 1 + picker.getString(R.string.showImg_bad_hint2),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("dirCount", 0));
        // The single kept path is followed by a comma, so the list carries a trailing comma even
        // with one entry.
        assertEquals(photos[0] + ",", shadowOf(picker).getResultIntent().getStringExtra("imgpath"));

        ShowImageActivity none = openPicker();
        // Confirming with nothing selected finishes the picker with RESULT_CANCELED and no paths.
        none.btn_ok.performClick();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void cropFrameIsDraggedInsideThePictureAndAnUnreadablePictureClosesTheScreen() throws Exception {
        // Kept in its own folder, outside photos, so no picker lists it.
        File picture = new File(Environment.getExternalStorageDirectory(), "scrawl/page.jpg");
        picture.getParentFile().mkdirs();
        Bitmap left = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); // blue left fifth, red rest
        left.eraseColor(Color.RED);
        // Arguments: 40 by 100 pixel array, offset 0, stride 40, origin (0,0), width 40, height
        // 100. This paints columns 0 to 39 blue.
        left.setPixels(blue(40 * 100), 0, 40, 0, 0, 40, 100);
        try (OutputStream out = new FileOutputStream(picture)) {
            left.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent call = new Intent(context(), PhotoClipActivity.class).putExtra("path", picture.getPath());
        PhotoClipActivity clip = Robolectric.buildActivity(PhotoClipActivity.class, call).setup().get();
        // The crop frame is the first child of the content view, and the touch events go straight
        // to it.
        View frame = ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drags right by a whole view width from the centre, far past the right edge, to show that
        // the frame is held inside the picture.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + frame.getWidth(), y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + frame.getWidth(), y, 0));
        clip.btn_ok.performClick();
        Bitmap written = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(160, written.getWidth()); // the frame stops at the right edge: x 40..200
        // Output x 5 maps to source x 45, past the blue columns 0 to 39, so red there shows the
        // blue strip was cut away.
        assertTrue(Color.red(written.getPixel(5, 40)) > 200);

        Intent broken = new Intent(context(), PhotoClipActivity.class).putExtra("path", new File(picture.getParentFile(), "none.jpg").getPath());
        // The path names a file that does not exist, so the crop screen finishes on creation and
        // returns RESULT_CANCELED.
        PhotoClipActivity closed = Robolectric.buildActivity(PhotoClipActivity.class, broken).setup().get();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    private static int[] blue(int n) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.BLUE);
        return pixels;
    }

    @Test
    public void iconIsFetchedOverTheSocketAndShown() throws Exception {
        // Drops any cached icon for the account, so the image shown has to come from the server.
        ImageShowUtil.getInstance().deleteCache("BASE", "epuserlist", ME);
        // The file the test server keeps for the account's row.
        File icon = new File(serverDir, "Data/rows/BASE/epuserlist/" + ME + ".jpg");
        jpeg(icon, 64, 64, Color.GREEN);
        LauncherActivity launcher = MeTest.startLauncher();
        launcher.findViewById(R.id.footer3).performClick();
        // Runs the work posted on the main thread, so the page is shown before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView avatar = (ImageView) launcher.findViewById(R.id.myspace_img);
        // Polls until the centre pixel is strongly green and weakly red, meaning the fetched icon
        // replaced any placeholder.
        await(() -> Color.green(MeTest.middle(avatar)) > 200 && Color.red(MeTest.middle(avatar)) < 50);
        File local = new File(com.example.ImageHelperUtil.ImageShowHelper.getHeadImage(ME));
        // Equal lengths show that the local head-image file holds the server's bytes and not a
        // re-encoded copy.
        assertEquals(icon.length(), local.length());
    }
}
