/*
 * Robolectric tests that drive GalleryActivity through its permission request, folder grid,
 * picking, result intent, back navigation and reload after a media change. Before each test, setUp
 * puts a fixed set of files under external storage, and the provider registered for the media
 * authority reports them as media rows. Seven of the nine tests grant storage before opening, so
 * the grid loads at once. Each static helper acts on a view or the activity and then idles the
 * main looper, so posted work and UI updates run before the assertions. Rows are found by their
 * label text, and results are read from the shadow of the finished activity.
 */
package com.example.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gallery.R;
import com.example.gallery.adapter.CustomImageSelectAdapter;
import com.example.gallery.model.FileImage;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Folders of the fixture files, rebuilt in setUp before each test and used again to build
     * expected result paths.
     */
    private File camera, pictures;

    @Before
    public void setUp() throws Exception {
        // Routes content-resolver queries for the media authority, which MediaStore URIs use, to
        // the provider that scans external storage; it must be registered before any activity
        // queries.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File storage = Environment.getExternalStorageDirectory();
        camera = new File(storage, "Camera");
        pictures = new File(storage, "Pictures");
        picture(new File(camera, "one.jpg"));
        picture(new File(camera, "two.png"));
        picture(new File(camera, "five.jpg"));
        // anim.gif holds only the GIF header text, so it cannot be decoded as a bitmap; the counts
        // asserted below leave it out, giving Camera three items, not four.
        write(new File(camera, "anim.gif"), "GIF89a");
        picture(new File(pictures, "three.jpg"));
        // Matched by its mp4 extension alone; only video mode lists it, so image mode shows two
        // folders, Camera and Pictures.
        write(new File(storage, "Movies/clip.mp4"), "video");
    }

    public static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes PNG bytes whatever the extension, so every .jpg and .png fixture decodes as a
            // 40 by 30 image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting on the application's shadow makes later permission checks pass; a test that
        // skips this sees the activity ask instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static GalleryActivity open(boolean videos, int max, int exact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.IS_MULTI_SELECT, true)
                .putExtra(GalleryActivity.FILE_TYPE_SELECTION, videos)
                .putExtra(GalleryActivity.MAX_SELECTION_PHOTOS, max)
                .putExtra(GalleryActivity.EXACT_SELECTION_PHOTOS, exact);
        // setup() runs the activity through create, start, resume and visible, so the permission
        // request has already been made when this returns.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets the loader thread and the main looper run until the grid shows rows. */
    public static RecyclerView grid(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Polls up to 500 times at 10 ms, about five seconds, finding the view again each time
        // because it may appear only once the fragment is added; on timeout the result can still
        // be null or empty, and the caller's assertion fails.
        for (int i = 0; i < 500 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(10);
            // Runs tasks posted to the main looper, which is how the loaded results reach the
            // adapter.
            shadowOf(Looper.getMainLooper()).idle();
            grid = activity.findViewById(R.id.recyclerView);
        }
        return grid;
    }

    public static void tap(RecyclerView list, int position) {
        // position counts laid-out children, not adapter items, so it equals the adapter position
        // only while the list is scrolled to the top.
        list.getChildAt(position).findViewById(R.id.frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A TextView has no children to walk; other views are walked depth first, so the texts
        // keep layout order.
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the whole window, so a message is found wherever it is drawn, the action bar
        // included.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    public static void done(Activity activity) {
        // Calls the menu handler directly with an item that carries only the done id; no menu is
        // inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionIsAskedAndADenialCancels() {
        GalleryActivity activity = open(false, 2, 0);
        // With no grant in place, opening asks for write storage first and adds no fragment.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // Delivers a denial the way the system would; the activity must toast, cancel and finish.
        activity.onRequestPermissionsResult(GalleryActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantShowsThePhotos() throws Exception {
        GalleryActivity activity = open(false, 2, 0);
        // Granting only after the request, then delivering the result, covers loading that starts
        // from the permission callback.
        grantStorage();
        activity.onRequestPermissionsResult(GalleryActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Two rows, Camera and Pictures, because Movies holds only a video.
        assertEquals(2, grid(activity).getChildCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PhotosFragment.class.getName()));
    }

    @Test
    public void foldersListTheirPicturesWithoutGifs() throws Exception {
        grantStorage();
        GalleryActivity activity = open(false, 3, 0);
        RecyclerView grid = grid(activity);
        List<String> folders = texts(grid);
        // Each folder row gives two texts, its name and then its count.
        assertTrue(folders.toString(), folders.containsAll(Arrays.asList("Camera", " (3)", "Pictures", " (1)")));

        // Halving the name's text index gives its row: for texts Camera, (3), Pictures, (1),
        // Camera is at index 0, which is row 0, and Pictures at 2, which is row 1.
        tap(grid, folders.indexOf("Camera") / 2);
        // The same RecyclerView now shows the folder's items: three, since anim.gif is not
        // counted.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void multiSelectReturnsThePickedPaths() throws Exception {
        grantStorage();
        // Up to three may be picked, and exactly two are needed to finish.
        GalleryActivity activity = open(false, 3, 2);
        RecyclerView grid = grid(activity);
        tap(grid, texts(grid).indexOf("Camera") / 2);

        // Done with nothing picked shows the prompt and does not finish.
        done(activity);
        assertTrue(shows(activity, activity.getString(R.string.select_images)));
        tap(grid, 0);
        // view_alpha is the overlay that marks a picked item; the title and the strip of picked
        // items follow the count.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.view_alpha).getVisibility());
        assertEquals("1 selected", activity.getSupportActionBar().getTitle());
        RecyclerView strip = activity.findViewById(R.id.recyclerViewSelected);
        assertEquals(View.VISIBLE, strip.getVisibility());
        done(activity);
        // One pick short of the exact count of two is refused with a message, and the activity
        // stays open.
        assertTrue(shows(activity, "Select 2 items"));
        assertFalse(activity.isFinishing());

        tap(grid, 1);
        assertEquals("2 selected", activity.getSupportActionBar().getTitle());
        done(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.SELECTED_IMAGES);
        // Expected paths come from the adapter's own list, since the test does not fix the order
        // in which the app shows the files.
        List<FileImage> shown = ((CustomImageSelectAdapter) grid.getAdapter()).fileInMemories;
        assertEquals(Arrays.asList(shown.get(0).path, shown.get(1).path), picked);
    }

    @Test
    public void aPickPastTheMaximumIsRefusedAndTheStripUnpicks() throws Exception {
        grantStorage();
        GalleryActivity activity = open(false, 2, 0);
        RecyclerView grid = grid(activity);
        tap(grid, texts(grid).indexOf("Camera") / 2);
        tap(grid, 0);
        tap(grid, 1);
        // A third pick with a maximum of two is refused, and its overlay stays invisible.
        tap(grid, 2);
        assertTrue(shows(activity, "You cannot select more than 2 items"));
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.view_alpha).getVisibility());

        RecyclerView strip = activity.findViewById(R.id.recyclerViewSelected);
        assertEquals(2, strip.getChildCount());
        // Tapping a strip entry unpicks it; entry 0 is the first pick, grid item 0, whose overlay
        // goes invisible again.
        tap(strip, 0);
        assertEquals("1 selected", activity.getSupportActionBar().getTitle());
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.view_alpha).getVisibility());
    }

    @Test
    public void withMaximumOneASingleTapReturns() throws Exception {
        grantStorage();
        // With a maximum of one, a single tap returns at once, with no Done.
        GalleryActivity activity = open(false, 1, 1);
        RecyclerView grid = grid(activity);
        tap(grid, texts(grid).indexOf("Pictures") / 2);
        tap(grid, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(new File(pictures, "three.jpg").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.SELECTED_IMAGES));
    }

    @Test
    public void videosArePickedTheSameWay() throws Exception {
        grantStorage();
        GalleryActivity activity = open(true, 1, 1);
        RecyclerView grid = grid(activity);
        assertTrue(texts(grid).containsAll(Arrays.asList("Movies", " (1)")));
        // The first tap opens Movies, the only folder; the second picks clip.mp4 and returns,
        // since the maximum is one.
        tap(grid, 0);
        tap(grid, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.SELECTED_IMAGES));
    }

    @Test
    public void backStepsUpClearsAndCloses() throws Exception {
        grantStorage();
        GalleryActivity activity = open(false, 3, 0);
        RecyclerView grid = grid(activity);
        // Kept to show that stepping back restores this very adapter, not a new one.
        RecyclerView.Adapter folders = grid.getAdapter();
        tap(grid, texts(grid).indexOf("Camera") / 2);
        tap(grid, 0);

        // The first back returns to the folder list; the second leaves the activity open with the
        // gallery title; only the third finishes it.
        activity.onBackPressed();
        assertEquals(folders, grid.getAdapter());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.gallery), activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMediaChangeReloadsAndTheListStaysShown() throws Exception {
        grantStorage();
        GalleryActivity activity = open(false, 3, 0);
        RecyclerView grid = grid(activity);
        // Added after the first load, in a folder the grid does not list yet.
        picture(new File(Environment.getExternalStorageDirectory(), "Downloads/four.jpg"));
        // Notifying the images URI triggers the reload; the loop then polls for about one second.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        for (int i = 0; i < 100 && !texts(grid).contains("Downloads"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(grid).contains("Downloads"));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
