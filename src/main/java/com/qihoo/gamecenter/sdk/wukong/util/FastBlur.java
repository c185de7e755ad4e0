package com.qihoo.gamecenter.sdk.wukong.util;

import android.graphics.Bitmap;

/**
 * 图片模糊：横向、纵向各做一次半径为radius的均值模糊。
 */
public class FastBlur {

    /** reuse为true且原图可改时直接在原图上模糊，否则在副本上。 */
    public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
        if (source == null || radius < 1) {
            return null;
        }
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, h, w, 1, w, radius);
        blurLines(pixels, w, h, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // count lines of len pixels; a line starts every lineStep pixels, its pixels are step apart
    private static void blurLines(int[] pixels, int count, int len, int step, int lineStep, int radius) {
        int[] line = new int[len];
        for (int l = 0; l < count; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int c = line[j];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
