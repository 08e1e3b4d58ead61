/*
 * Tests the blend screen's filter list on the same host files and helpers as BlendScreenTest, with
 * AsyncTasks run inline. They check the background and the shown sticker against per-pixel rules,
 * and check that entry 0 restores both. Two taps within one frame must leave the later filter
 * shown. A filter must also stay applied when the background is replaced from the list, from the
 * original picture or from a crop.
 */
package com.Fenratec.PhotoBlendBlendCollage.ui;

import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.PHOTO;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.WIDE;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.assertNear;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.background;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.click;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.colourOf;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.idle;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.openBlendScreen;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.pickBackground;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.sticker;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.tapEntry;
import static com.Fenratec.PhotoBlendBlendCollage.ui.BlendScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Fenratec.PhotoBlendBlendCollage.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Adapter positions of two filters in the filter list; entry 0 is the unfiltered state.
     */
    static final int BW_CONTRAST = 4, INSTANT = 5;

    @Before
    public void setUp() throws Exception {
        // Same provider, permission and pictures as the blend tests.
        BlendScreenTest.host();
        // The filter tasks run one after the other on the main thread, so that idle() sees them end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** lut_bw_contrast's rule: luma (r + 2g + b) / 4, with contrast 1.4 about 128. */
    static int bwContrast(int colour) {
        // Example for PHOTO red (255, 0, 0): luma is 63.75, and (63.75 - 128) * 1.4 + 128 = 38.05
        // rounds to 38, giving grey (38, 38, 38). The clamp keeps results within 0..255.
        float luma = (Color.red(colour) + 2 * Color.green(colour) + Color.blue(colour)) / 4f;
        int grey = Math.max(0, Math.min(255, Math.round((luma - 128) * 1.4f + 128)));
        return Color.rgb(grey, grey, grey);
    }

    static Bitmap shownSticker(Activity activity) {
        // Reads the drawable the sticker shows, which filters replace, unlike getOriginalBitmap,
        // which keeps the picked photo.
        return ((BitmapDrawable) sticker(activity).getDrawable()).getBitmap();
    }

    @Test
    public void filtersApplyToBackgroundAndStickerAndEntryZeroUndoes() throws Exception {
        SubActivity sub = openBlendScreen();
        click(sub, R.id.filter);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.filterrecycler).getVisibility());

        tapEntry(sub, R.id.filterrecycler, BW_CONTRAST);
        assertNear(bwContrast(colourOf(sub, R.drawable.a1)), background(sub).getPixel(10, 10));
        assertEquals(bwContrast(PHOTO), shownSticker(sub).getPixel(30, 40));

        tapEntry(sub, R.id.filterrecycler, INSTANT);
        assertEquals(Color.rgb(236, 32, 32), shownSticker(sub).getPixel(30, 40));

        tapEntry(sub, R.id.filterrecycler, 0);
        assertEquals(colourOf(sub, R.drawable.a1), background(sub).getPixel(10, 10));
        assertEquals(PHOTO, shownSticker(sub).getPixel(30, 40));
        click(sub, R.id.filter);
        assertEquals(View.GONE, sub.findViewById(R.id.filterrecycler).getVisibility());
    }

    @Test
    public void twoFiltersTappedInOneFrameEachKeepTheirOwnResult() throws Exception {
        SubActivity sub = openBlendScreen();
        click(sub, R.id.filter);
        RecyclerView list = sub.findViewById(R.id.filterrecycler);
        list.scrollToPosition(INSTANT);
        idle();
        list.findViewHolderForAdapterPosition(BW_CONTRAST).itemView.performClick();
        list.findViewHolderForAdapterPosition(INSTANT).itemView.performClick();
        idle();
        int a1 = colourOf(sub, R.drawable.a1);
        assertNear(Color.rgb(Color.red(a1) * 4 / 5 + 32, Color.green(a1) * 4 / 5 + 32, Color.blue(a1) * 4 / 5 + 32), background(sub).getPixel(10, 10));
        assertEquals(Color.rgb(236, 32, 32), shownSticker(sub).getPixel(30, 40));
    }

    @Test
    public void aChosenFilterStaysWhenTheBackgroundChanges() throws Exception {
        SubActivity sub = openBlendScreen();
        click(sub, R.id.filter);
        tapEntry(sub, R.id.filterrecycler, BW_CONTRAST);

        click(sub, R.id.change);
        tapEntry(sub, R.id.backgroundrecycle, 3);
        assertNear(bwContrast(colourOf(sub, R.drawable.a3)), background(sub).getPixel(10, 10));

        pickBackground(sub).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNear(bwContrast(WIDE), background(sub).getPixel(10, 10));

        tapEntry(sub, R.id.backgroundrecycle, 3);
        pickBackground(sub).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(sub).getNextStartedActivityForResult();
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        withText(crop.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(sub).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idle();
        assertNear(bwContrast(WIDE), background(sub).getPixel(10, 10));
        assertEquals(bwContrast(PHOTO), shownSticker(sub).getPixel(30, 40));
    }
}
