package host;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's RenderScript driver under Robolectric (see ShadowAllocation): the 3D LUT
 * intrinsic. forEach looks each input pixel's red, green and blue up in the cube as x, y and z, the
 * cube indexed x + y*X + z*X*Y, interpolating between its eight nearest entries; alpha is kept.
 * Registered in robolectric.properties.
 */
@Implements(ScriptIntrinsic3DLUT.class)
public class ShadowScriptIntrinsic3DLUT {
    private Allocation lut;

    @Implementation
    protected void setLUT(Allocation lut) {
        this.lut = lut;
    }

    @Implementation
    protected void forEach(Allocation ain, Allocation aout) {
        Type type = lut.getType();
        int[] dims = {type.getX(), type.getY(), type.getZ()};
        byte[] cube = ((ShadowAllocation) Shadow.extract(lut)).read();
        byte[] in = ((ShadowAllocation) Shadow.extract(ain)).read();
        byte[] out = new byte[in.length];
        int[] base = new int[3];
        float[] fraction = new float[3];
        for (int i = 0; i < in.length; i += 4) {
            for (int axis = 0; axis < 3; axis++) {
                float coordinate = (in[i + axis] & 0xff) * (dims[axis] - 1) / 255f;
                base[axis] = (int) coordinate;
                fraction[axis] = coordinate - base[axis];
            }
            for (int channel = 0; channel < 3; channel++) {
                float value = 0;
                for (int corner = 0; corner < 8; corner++) {
                    float weight = 1;
                    int index = 0;
                    for (int axis = 0, stride = 1; axis < 3; stride *= dims[axis], axis++) {
                        int step = (corner >> axis) & 1;
                        weight *= step == 1 ? fraction[axis] : 1 - fraction[axis];
                        index += Math.min(base[axis] + step, dims[axis] - 1) * stride;
                    }
                    value += weight * (cube[4 * index + channel] & 0xff);
                }
                out[i + channel] = (byte) Math.round(value);
            }
            out[i + 3] = in[i + 3];
        }
        ((ShadowAllocation) Shadow.extract(aout)).write(out);
    }
}
