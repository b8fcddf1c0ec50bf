/*
 * Static helpers that put images into ImageViews through Glide 3, each building one request chain
 * from a file path, a resource id or a user's head-photo path. Scaling, rounded corners, circles
 * and greying come from transformations applied in the order listed, so each later step receives
 * the bitmap the earlier one produced. The head-photo helpers first resolve a serial to a local
 * file under the user data directory. When that file is missing, they hand off to ImageShowUtil to
 * fetch it, and ShowHead and ShowHead_round then load the downloaded file from the fetch's success
 * callback. Activity-bound loads return early once the activity is finishing or destroyed.
 */
package com.example.ImageHelperUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.signature.StringSignature;
import com.example.ImageHelperUtil.Transformation.CircleTransformation;
import com.example.ImageHelperUtil.Transformation.GreyTransformation;
import com.example.ImageHelperUtil.Transformation.RoundCornerTransformation;
import com.example.myImageutil.ImageShowUtil;
import com.example.myImageutil.helper.ImageHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.PathType;

import java.io.File;

public class ImageShowHelper {



    /**
     * Decodes the file as a still bitmap and center-crops it to fill the view; error and
     * placeholder are drawable resource ids shown on failure and while loading.
     */
    public static void ShowFileImage_Center(Context context, String file, int error, int placeholder, ImageView iv) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .centerCrop()
                .into(iv);
    }

    /**
     * With no explicit transform, Glide 3 chooses center-crop or fit-center from the view's
     * scaleType, so the result depends on how the view is declared.
     */
    public static void ShowFileImage_Center_Msg(Context context, String file, int error, int placeholder, ImageView iv) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .into(iv);
    }


    /**
     * Scales the whole image to fit inside the view while keeping its aspect ratio, so empty bands
     * may remain.
     */
    public static void ShowFileImage_FitCenter(Context context, String file, int error, int placeholder, ImageView iv) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .fitCenter()
                .into(iv);
    }

    /**
     * Same chain as ShowFileImage_Center_Msg: scaling is left to the view's scaleType.
     */
    public static void ShowFileImage_All(Context context, String file, int error, int placeholder, ImageView iv) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * FitCenter runs before RoundCornerTransformation, so the corner step receives the already
     * scaled bitmap.
     */
    public static void ShowFileImage_Center_round(Context context, String file, int error, int placeholder, ImageView iv, float round) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new RoundCornerTransformation(context, round)
                )
                .into(iv);
    }

    /**
     * Builds the same request as ShowFileImage_Center_round.
     */
    public static void ShowFileImage_Center_round2(Context context, String file, int error, int placeholder, ImageView iv, float round) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new RoundCornerTransformation(context, round)
                )
                .into(iv);
    }

    /**
     * Greying runs last, on the rounded bitmap; grey is a saturation factor where 0 gives
     * greyscale and 1 keeps the colors.
     */
    public static void ShowFileImage_Center_round_grey(Context context, String file, int error, int placeholder, ImageView iv, float round, float grey) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new RoundCornerTransformation(context, round),
                        new GreyTransformation(context, grey)
                )
                .into(iv);
    }

    /**
     * Scales to fit, then hands the result to CircleTransformation.
     */
    public static void ShowFileImage_Center_Circle(Context context, String file, int error, int placeholder, ImageView iv) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new CircleTransformation(context)
                )
                .into(iv);
    }

    /**
     * grey is passed to ColorMatrix.setSaturation inside GreyTransformation, so 0 removes all
     * color.
     */
    public static void ShowFileImage_Center_Circle_grey(Context context, String file, int error, int placeholder, ImageView iv, float grey) {
        Glide.with(context)
                .load(new File(file))
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new CircleTransformation(context),
                        new GreyTransformation(context,grey)
                )
                .into(iv);
    }


    /**
     * Overload where the int is a drawable resource id rather than a path; Glide loads it from the
     * app's resources through the same scale, circle and grey steps.
     */
    public static void ShowFileImage_Center_Circle_grey(Context context, int file, int error, int placeholder, ImageView iv, float grey) {
        Glide.with(context)
                .load(file)
                .asBitmap()
                .error(error)
                .placeholder(placeholder)
                .transform(
                        new FitCenter(context),
                        new CircleTransformation(context),
                        new GreyTransformation(context,grey)
                )
                .into(iv);
    }


    /**
     * Resource-id counterpart of ShowFileImage_Center_round, with no error or placeholder
     * drawables.
     */
    public static void ShowResourceImage_Center_round(Context context, int resId,  ImageView iv, float round) {

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .transform(
                        new FitCenter(context),
                        new RoundCornerTransformation(context, round)
                )
                .into(iv);
    }

    /**
     * Setting a transform replaces the scaleType-driven default, so only the corner rounding is
     * applied and no fit or crop step runs.
     */
    public static void showResourceImage_round(Context context, int resId,  ImageView iv, float round) {

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .transform(
                        new RoundCornerTransformation(context, round)
                )
                .into(iv);
    }

    /**
     * Resource-id counterpart of ShowFileImage_Center_Circle.
     */
    public static void ShowResourceImage_Center_Circle(Context context, int resId,ImageView iv) {

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .transform(
                        new FitCenter(context),
                        new CircleTransformation(context)
                )
                .into(iv);
    }


    /**
     * Loads defaulthead_circle synchronously; when grey is set, it returns that drawable with a
     * zero-saturation filter applied.
     */
    public static Drawable getDefaultHeadCircleDrawable(Context context,boolean grey) {

        Drawable drawable = context.getResources().getDrawable(R.drawable.defaulthead_circle);

        if(grey) {

            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            drawable.mutate();
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every pixel to its luminance, which produces greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(filter);
        }
        return drawable;
    }

    /**
     * Center-crops a resource image to fill the view, with no error or placeholder drawables.
     */
    public static void ShowResourceImage_All(Context context, int resId,ImageView iv) {

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .centerCrop()
                .into(iv);
    }

    /**
     * Builds the path by plain concatenation: serial "1001" gives userDataDir +
     * "Data/rows/BASE/epuserlist/1001.jpg". No separator is inserted after userDataDir, and a null
     * serial becomes "null.jpg".
     */
    public static String getHeadImage(String  serial) {

        return (MyApplication.userDataDir + "Data/rows/BASE/epuserlist/" + serial + ".jpg");
    }

    /**
     * Shows a user's head photo as a grey circle. A local file goes through Glide; otherwise the
     * network fetch is called with its last flag true, where showHead_circle passes false.
     */
    public static void showHead_circle_grey(Context context, String logic_serial, ImageView iv, Drawable drawable)
    {
        // Glide 3 keeps its request in the view's tag and rejects a view whose tag holds anything
        // else, so any earlier tag is cleared before loading.
        iv.setTag(null);

        String photo = getHeadImage(logic_serial);
        File  f = new File(photo);
        // The existence check runs on each call, so a file that appears later is only picked up on
        // the next call.
        if (f.exists()) {

            // GreyTransformation with 0 makes the circle fully greyscale; the error image
            // defaulthead is shown untransformed.
            Glide.with(context).
                    load(f).
                    asBitmap().
                    error(R.drawable.defaulthead).
                    placeholder(drawable).
                    transform(
                            new FitCenter(context),
                            new CircleTransformation(context),
                            new CircleTransformation(context),
                            new GreyTransformation(context,0))
                    .into(iv);
        }
        else
        {
            // Delegates fetching with the BASE/epuserlist location and the public path type,
            // passing the placeholder drawable along.
            ImageShowUtil.getInstance().loadCircleNetImg("BASE", "epuserlist", logic_serial, PathType.pub.value(), iv, drawable, true);
        }

    }

    /**
     * Same lookup as showHead_circle_grey, but keeps colors and passes false to the network fetch.
     */
    public static void showHead_circle(Context context, String logic_serial, ImageView iv, Drawable drawable)
    {
        iv.setTag(null);

        String photo = getHeadImage(logic_serial);
        File  f = new File(photo);
        if (f.exists()) {

            Glide.with(context).
                    load(f).
                    asBitmap().
                    error(R.drawable.defaulthead).
                    placeholder(drawable).
                    transform(
                            new FitCenter(context),
                            new CircleTransformation(context))
                            .into(iv);
        }
        else
            ImageShowUtil.getInstance().loadCircleNetImg("BASE","epuserlist", logic_serial,PathType.pub.value(), iv, drawable, false);
    }

    /**
     * Builds an icon-sized rounded copy of defaulthead; the radius passed on is round times 4, so
     * round 3 gives 12.
     */
    public static Drawable getRoundDefaultHeadDrawable(Context c, int round)
    {
        return ImgTools.createRoundDrawable(c, R.drawable.defaulthead,
                ImgTools.getIconSize(),
                ImgTools.getIconSize(), round* 4);
    }

    /**
     * Loads the head photo without Glide, decoding on the calling thread. defRoundSize is
     * multiplied by 4, as in getRoundDefaultHeadDrawable, so 5 becomes a radius of 20. Zero or a
     * negative value shows the bitmap unrounded, and a missing file shows defaulthead.
     */
    public static void ShowGroupHead(ImageHelper imageHelper, String user_serial, ImageView imageview, int defRoundSize)
    {
        String photo = getHeadImage(user_serial);
        File f = new File(photo);
        if (f.exists()) {
            // No BitmapFactory.Options are passed, so the image is decoded at full size.
            Bitmap bm  =  BitmapFactory.decodeFile(photo);
            if ( defRoundSize > 0) {
                Bitmap roundBitmap = imageHelper.roundCrop(bm, defRoundSize * 4);
                imageview.setImageBitmap(roundBitmap);
            }else
            {
                imageview.setImageBitmap(bm);

            }

        }else
        {
            imageview.setImageResource(R.drawable.defaulthead);
        }
    }

    /**
     * Rounded head photo that refreshes when the file changes on disk; drawable serves as both
     * placeholder and error image.
     */
    public static void ShowHead_round(final Context context, String user_serial, final ImageView iv, Drawable drawable, final float round)
    {

        // Glide.with throws for a destroyed activity, so the load is abandoned when the activity
        // is finishing or gone; other kinds of context are not checked.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing()) return;
            if (act.isDestroyed()) return;
        }

        iv.setTag(null);

        String photo = getHeadImage(user_serial);
        final File f = new File(photo);
        if (f.exists()) {
            // Disk caching is off and the signature is the file's modification time, so replacing
            // the photo changes the memory-cache key; a lastModified of 5000 gives the key "5000".
            Glide.with(context).
                    load(f).
                    asBitmap().
                    error(drawable).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    placeholder(drawable).
                    signature(new StringSignature(f.lastModified() + "")).
                    transform(
                            new FitCenter(context),
                            new RoundCornerTransformation(context, round)).
                    into(iv);

        }else
        {
            // Not available locally: fetch it, then load the downloaded file
            ImageShowUtil.getInstance().loadNetImg("BASE","epuserlist", user_serial, PathType.pub.value(), iv, R.drawable.defaulthead, new ImageShowUtil.onGetNetImgListener() {
                // Runs once the download finishes, possibly well after the original call, so the
                // activity check is repeated before Glide is touched.
                @Override
                public void onSuccess() {

                    if (context instanceof Activity) {
                        Activity act = (Activity) context;
                        if (act.isFinishing()) return;
                        if (act.isDestroyed()) return;
                    }

                    // Cleared again right before loading, for the same reason as in the local
                    // branch.
                    iv.setTag(null);

                    // f is the same path checked earlier; its lastModified now reflects the
                    // downloaded file, so the signature differs from the 0 a missing file reports.
                    Glide.with(context).
                            load(f).
                            asBitmap().
                            error(drawable).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            placeholder(drawable).
                            signature(new StringSignature(f.lastModified() + "")).
                            transform(
                                    new FitCenter(context),
                                    new RoundCornerTransformation(context, round)).
                            into(iv);

                }
            });
        }

    }

    /**
     * Plain head photo with defaulthead as placeholder and error image. No transform is set, so
     * scaling follows the view's scaleType; the freshness and activity rules match ShowHead_round.
     */
    public static void ShowHead(final Context context, String user_serial, final ImageView iv)
    {

        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing()) return;
            if (act.isDestroyed()) return;
        }

        iv.setTag(null);

        String photo = getHeadImage(user_serial);
        final File f = new File(photo);
        if (f.exists()) {
            Glide.with(context).
                    load(f).
                    asBitmap().
                    error(R.drawable.defaulthead).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    placeholder(R.drawable.defaulthead).
                    signature(new StringSignature(f.lastModified() + "")).
                    into(iv);

        }else
        {


            // Not available locally: fetch it, then load the downloaded file
            ImageShowUtil.getInstance().loadNetImg("BASE","epuserlist", user_serial, PathType.pub.value(), iv, R.drawable.defaulthead, new ImageShowUtil.onGetNetImgListener() {
                // Download callback: re-checks the activity and reloads the now-present file with
                // the same chain as the local branch.
                @Override
                public void onSuccess() {

                    if (context instanceof Activity) {
                        Activity act = (Activity) context;
                        if (act.isFinishing()) return;
                        if (act.isDestroyed()) return;
                    }

                    iv.setTag(null);

                    Glide.with(context).
                            load(f).
                            asBitmap().
                            error(R.drawable.defaulthead).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            placeholder(R.drawable.defaulthead).
                            signature(new StringSignature(f.lastModified() + "")).
                            into(iv);
                }
            });
        }

    }

}
