/*
 * Crop screen that decodes the picture at the path extra and sets a centred crop rectangle of the
 * asked ratio. Crop writes that part to a new PNG in the cache and returns its path; Cancel
 * returns a cancel.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the crop library, which no registry serves. It shows the picture at the extra
 * "image-path" with its crop area, the largest centred rectangle of "aspectX":"aspectY", and the
 * buttons Crop and Cancel. Crop writes the cropped picture to a new file and returns RESULT_OK with
 * its path under "image-path"; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    private Bitmap bitmap;
    private Rect cropArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH));
        int aspectX = getIntent().getIntExtra(ASPECT_X, 1), aspectY = getIntent().getIntExtra(ASPECT_Y, 1);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = (int) ((long) height * aspectX / aspectY);
        } else {
            height = (int) ((long) width * aspectY / aspectX);
        }
        int left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
        // The crop area is fixed here and cannot be changed; the library's crop screen lets the
        // user move and resize its frame.
        cropArea = new Rect(left, top, left + width, top + height);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }));
        buttons.addView(button("Crop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        }));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void crop() {
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropArea.left, cropArea.top, cropArea.width(), cropArea.height());
        try {
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The picture fitted to the view, with the crop area framed and the rest dimmed.
     */
    private class CropView extends View {
        private final Paint dim = new Paint();
        private final Paint frame = new Paint();

        CropView(Context context) {
            super(context);
            dim.setColor(0x88000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            RectF area = new RectF(cropArea);
            canvas.drawRect(0, 0, bitmap.getWidth(), area.top, dim);
            canvas.drawRect(0, area.bottom, bitmap.getWidth(), bitmap.getHeight(), dim);
            canvas.drawRect(0, area.top, area.left, area.bottom, dim);
            canvas.drawRect(area.right, area.top, bitmap.getWidth(), area.bottom, dim);
            canvas.drawRect(area, frame);
        }
    }
}
