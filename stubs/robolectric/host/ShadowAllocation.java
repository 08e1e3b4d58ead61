package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the device's RenderScript driver under Robolectric, whose own RenderScript shadow
 * creates allocations, types and scripts but keeps no data in them. With ShadowScriptIntrinsic3DLUT
 * it does what the driver does for the calls that the blend screen's filters make, and no more: an
 * allocation holds U8_4 elements, four bytes each in memory order; one made by createFromBitmap
 * shares that bitmap's pixels, as on a device. Registered in robolectric.properties.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    private Allocation realAllocation;
    private byte[] elements;

    /**
     * Copies the ints as they lie in a device's (little-endian) memory.
     */
    @Implementation
    protected void copyFromUnchecked(int[] d) {
        ByteBuffer buffer = ByteBuffer.allocate(d.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(d);
        elements = buffer.array();
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        toBitmap(b, read());
    }

    private Bitmap sharedBitmap() {
        return ReflectionHelpers.getField(realAllocation, "mBitmap");
    }

    /**
     * The elements as R, G, B, A bytes.
     */
    byte[] read() {
        Bitmap bitmap = sharedBitmap();
        if (bitmap == null) {
            return elements;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            bytes[4 * i] = (byte) Color.red(pixels[i]);
            bytes[4 * i + 1] = (byte) Color.green(pixels[i]);
            bytes[4 * i + 2] = (byte) Color.blue(pixels[i]);
            bytes[4 * i + 3] = (byte) Color.alpha(pixels[i]);
        }
        return bytes;
    }

    void write(byte[] bytes) {
        Bitmap bitmap = sharedBitmap();
        if (bitmap == null) {
            elements = bytes;
        } else {
            toBitmap(bitmap, bytes);
        }
    }

    private static void toBitmap(Bitmap bitmap, byte[] bytes) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.argb(bytes[4 * i + 3] & 0xff, bytes[4 * i] & 0xff, bytes[4 * i + 1] & 0xff, bytes[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
