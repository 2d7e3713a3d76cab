// Stands in for JAI's javax.media.jai.KernelJAI (JAI is not served by any registry here): a separable kernel.
package javax.media.jai;

public class KernelJAI {
    final int width, height;
    final float[] data;

    public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] hData, float[] vData) {
        this.width = width;
        this.height = height;
        data = new float[width * height];
        for (int j = 0; j < height; j++)
            for (int i = 0; i < width; i++)
                data[j * width + i] = hData[i] * vData[j];
    }
}
