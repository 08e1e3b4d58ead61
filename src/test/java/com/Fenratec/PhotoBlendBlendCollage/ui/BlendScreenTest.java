/*
 * Robolectric tests that drive the blend flow end to end. host() registers the media provider,
 * grants storage and writes two solid PNGs. The helpers open MainActivity, answer its picker
 * request by running GalleryActivity with the same intent, and build SubActivity from the intent
 * MainActivity then starts. The tests read views and bitmaps back and compare pixels and sizes.
 * Later helpers depend on earlier ones having idled the main looper, so posted work has run before
 * each assertion.
 */
package com.Fenratec.PhotoBlendBlendCollage.ui;

import static com.example.gallery.ui.GalleryActivityTest.grantStorage;
import static com.example.gallery.ui.GalleryActivityTest.grid;
import static com.example.gallery.ui.GalleryActivityTest.tap;
import static com.example.gallery.ui.GalleryActivityTest.texts;
import static com.example.gallery.ui.GalleryActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Fenratec.PhotoBlendBlendCollage.R;
import com.Fenratec.PhotoBlendBlendCollage.Utility.ImageUtility;
import com.example.gallery.ui.GalleryActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import eu.janmuller.android.simplecropimage.CropImage;
import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BlendScreenTest {
    /**
     * Distinct solid colours let a pixel check tell which picture ended up as the background or
     * sticker.
     */
    static final int PHOTO = Color.RED, WIDE = Color.GREEN;

    @Before
    public void setUp() throws Exception {
        host();
    }

    /** The host's part: the media-store stand-in, storage permission, a photo and a wide picture. */
    static void host() throws Exception {
        // "media" is the authority of MediaStore content URIs, so the gallery's media queries are
        // answered by MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        grantStorage();
        File storage = Environment.getExternalStorageDirectory();
        // The photo is 60 by 80, so (30, 40) is its centre. The 200 by 100 picture has a 2:1
        // ratio, which later tests check as a height of half the screen width. The folder names
        // are what pick looks up in the gallery grid.
        save(solid(60, 80, PHOTO), new File(storage, "Photos/photo.png"));
        save(solid(200, 100, WIDE), new File(storage, "Wide/wide.png"));
    }

    static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any coordinate reads back the same colour.
        bitmap.eraseColor(colour);
        return bitmap;
    }

    static void save(Bitmap bitmap, File file) throws Exception {
        // Creates the Photos or Wide folder, since FileOutputStream fails when the parent
        // directory is absent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colour survives the round trip; the quality argument
            // is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** JPEG, which the picker's resampling writes, may move a channel by a step or two. */
    static void assertNear(int expected, int actual) {
        // Each of red, green and blue may differ by up to 3; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    static void idle() {
        // Runs everything queued on the main looper so far, so posted view updates and delivered
        // results have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picker that opener started, picking the one picture of folder, as the user would. */
    static void pick(Activity opener, String folder) throws Exception {
        // Takes the next pending startActivityForResult request from opener, so a second pick
        // answers the second request.
        ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        RecyclerView grid = grid(gallery);
        // Dividing by 2 turns an index in texts into a cell position, which holds if texts yields
        // two strings per cell; for example, index 4 gives cell 2. The second tap then picks cell
        // 0 inside the opened folder, its only picture.
        tap(grid, texts(grid).indexOf(folder) / 2);
        tap(grid, 0);
        // Hands the gallery's result code and intent back to opener, as if the picker had
        // finished.
        shadowOf(opener).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
    }

    /** MainActivity, "Choose photo", the photo picked: the blend screen that the app opens. */
    static SubActivity openBlendScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click starts the picker request that pick answers; only after that result does
        // MainActivity start SubActivity.
        main.findViewById(R.id.choose).performClick();
        pick(main, "Photos");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return sub;
    }

    static Bitmap background(Activity activity) {
        // Casts fail with ClassCastException if the image view holds anything but a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    static DrawableSticker sticker(Activity activity) {
        // getCurrentSticker returns the sticker the view currently tracks, so after a collage pick
        // it is the new one.
        return (DrawableSticker) ((StickerView) activity.findViewById(R.id.stickerView)).getCurrentSticker();
    }

    static int colourOf(Activity activity, int drawable) {
        // Decodes the built-in drawable and takes its top-left pixel as the reference colour for
        // that background.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Searches depth first and returns the first TextView whose text equals text exactly, or null
     * when none does.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof test in the loop condition stops the search from descending into views
        // that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap on a button of the blend screen, whose click listener takes one tap per frame. */
    static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    static void tapEntry(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // A RecyclerView only binds rows near the visible area, so scrolling and idling first
        // keeps findViewHolderForAdapterPosition from returning null for a far entry.
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void thePickedPhotoIsAStickerOverTheFirstBackground() throws Exception {
        SubActivity sub = openBlendScreen();
        assertEquals(60, sticker(sub).getOriginalBitmap().getWidth());
        assertEquals(PHOTO, sticker(sub).getOriginalBitmap().getPixel(30, 40));
        Bitmap background = background(sub);
        assertEquals(colourOf(sub, R.drawable.a1), background.getPixel(10, 10));
        assertEquals(MainActivity.height - 250, background.getHeight());
        assertEquals((MainActivity.height - 250) * 90 / 120, background.getWidth());

        // A rotation rebuilds the screen from the shared photo, which leaving it must not recycle.
        sub.recreate();
        idle();
        assertFalse(MainActivity.photo.isRecycled());
    }

    @Test
    public void theBackgroundListSetsEachBackgroundAndHides() throws Exception {
        SubActivity sub = openBlendScreen();
        View list = sub.findViewById(R.id.backgroundrecycle);
        click(sub, R.id.change);
        assertEquals(View.VISIBLE, list.getVisibility());
        tapEntry(sub, R.id.backgroundrecycle, 3);
        assertEquals(colourOf(sub, R.drawable.a3), background(sub).getPixel(10, 10));
        click(sub, R.id.change);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Entry 0 of the background list starts a gallery request, which is answered with the wide
     * picture. The dialog it raises is returned; the cast leaves null as null when no dialog was
     * shown.
     */
    static AlertDialog pickBackground(SubActivity sub) throws Exception {
        click(sub, R.id.change);
        tapEntry(sub, R.id.backgroundrecycle, 0);
        pick(sub, "Wide");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theOriginalPictureBecomesTheBackground() throws Exception {
        SubActivity sub = openBlendScreen();
        pickBackground(sub).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNear(WIDE, background(sub).getPixel(10, 10));
        assertEquals(MainActivity.width / 2, background(sub).getHeight());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tmp_robin.jpg").exists());

        // A built-in background of another size gives the layout its size too.
        tapEntry(sub, R.id.backgroundrecycle, 3);
        assertEquals(background(sub).getHeight(), sub.findViewById(R.id.imagelayout).getLayoutParams().height);
    }

    @Test
    public void aPictureThatCannotBeReadOpensNoDialog() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "Broken/broken.jpg"), "not a picture");
        SubActivity sub = openBlendScreen();
        click(sub, R.id.change);
        tapEntry(sub, R.id.backgroundrecycle, 0);
        pick(sub, "Broken");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCroppedPictureBecomesTheBackground() throws Exception {
        SubActivity sub = openBlendScreen();
        pickBackground(sub).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(200, request.intent.getIntExtra("aspectX", 0));
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        withText(crop.getWindow().getDecorView(), "Crop").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("image-path");
        shadowOf(sub).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idle();
        assertNear(WIDE, background(sub).getPixel(10, 10));
        assertEquals(MainActivity.width / 2, background(sub).getHeight());
        assertFalse(new File(cropped).exists());
    }

    @Test
    public void collageAddsASecondSticker() throws Exception {
        SubActivity sub = openBlendScreen();
        DrawableSticker first = sticker(sub);
        click(sub, R.id.collage);
        pick(sub, "Wide");
        assertNotEquals(first, sticker(sub));
        assertEquals(WIDE, sticker(sub).getOriginalBitmap().getPixel(0, 0));
    }

    @Test
    public void saveWritesThePictureAndShowsIt() throws Exception {
        SubActivity sub = openBlendScreen();
        sub.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Intent done = shadowOf(sub).getNextStartedActivity();
        String path = done.getBundleExtra(SubActivity.ARGS).getString("frameLayout");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(background(sub).getWidth(), saved.getWidth());
        assertEquals(colourOf(sub, R.drawable.a1), saved.getPixel(2, 2));
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        SubActivity doneScreen = Robolectric.buildActivity(SubActivity.class, done).setup().get();
        idle();
        ImageView shown = (ImageView) ((ViewGroup) doneScreen.findViewById(R.id.container)).getChildAt(0);
        assertEquals(saved.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backClosesTheOpenListThenTheScreen() throws Exception {
        SubActivity sub = openBlendScreen();
        click(sub, R.id.filter);
        sub.onBackPressed();
        assertEquals(View.GONE, sub.findViewById(R.id.filterrecycler).getVisibility());
        assertFalse(sub.isFinishing());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void aRefusedPermissionOpensNoPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.choose).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void trimCutsTransparentBordersOnly() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, ImageUtility.TrimBitmap(bitmap));
        bitmap.setPixel(2, 3, Color.RED);
        bitmap.setPixel(4, 6, Color.argb(1, 0, 0, 0));
        Bitmap trimmed = ImageUtility.TrimBitmap(bitmap);
        assertEquals(3, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
    }

    @Test
    public void exifOrientationTurnsThePictureUpright() throws Exception {
        Bitmap wide = solid(40, 20, Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertEquals(40, ImageUtility.getInstance().checkExifAndManageRotation(file.getPath()).getWidth());
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = ImageUtility.getInstance().checkExifAndManageRotation(file.getPath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void resizeFitsWidthThenHeightElseWidens() {
        MainActivity.width = 1080;
        MainActivity.height = 1920;
        BackgroundFragment fragment = new BackgroundFragment();
        Bitmap wide = fragment.resize(solid(2000, 1000, Color.RED));
        assertEquals(1080, wide.getWidth());
        assertEquals(540, wide.getHeight());
        Bitmap tall = fragment.resize(solid(800, 2000, Color.RED));
        assertEquals(668, tall.getWidth());
        assertEquals(1670, tall.getHeight());
        Bitmap small = fragment.resize(solid(500, 400, Color.RED));
        assertEquals(1080, small.getWidth());
        assertEquals(864, small.getHeight());
        Bitmap smallPortrait = fragment.resize(solid(300, 500, Color.RED));
        assertEquals(1002, smallPortrait.getWidth());
        assertEquals(1670, smallPortrait.getHeight());
        Bitmap widePortrait = fragment.resize(solid(1440, 3120, Color.RED));
        assertEquals(770, widePortrait.getWidth());
        assertEquals(1670, widePortrait.getHeight());
    }
}
