/*
 * Loads images through ResourceLoader and applies them as view backgrounds: plain drawables,
 * nine-patch drawables rebuilt from decoded bitmaps, and pressed/focused/disabled state lists of
 * either kind. One process-wide instance keeps the Context it was created with, and the loaders
 * return null when that Context is null. The state-list builders log any exception instead of
 * passing it on.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

public class DrawableManager {
    private static DrawableManager instance;
    private Context context;

    private DrawableManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    // little-endian int from the nine-patch chunk
    private static int readInt(byte[] chunk, int offset) {
        return chunk[offset + 0] | (chunk[offset + 1] << 8 | chunk[offset + 2] << 16 | chunk[offset + 3] << 24);
    }

    /**
     * The instance is created on the first call and keeps that call's context. Contexts passed on
     * later calls are ignored, even when the first one was null.
     */
    public static DrawableManager getInstance(Context context) {
        if (null == DrawableManager.instance) {
            DrawableManager.instance = new DrawableManager(context);
        }
        return DrawableManager.instance;
    }

    /**
     * Reads four little-endian ints at byte offsets 12, 16, 20 and 24, in the order left, right,
     * top, bottom, so the chunk must hold at least 28 bytes.
     */
    public static void readNinePatchPadding(byte[] chunk, Rect padding) {
        padding.left = readInt(chunk, 12);
        padding.right = readInt(chunk, 16);
        padding.top = readInt(chunk, 20);
        padding.bottom = readInt(chunk, 24);
    }

    public NinePatchDrawable getNinePatch(int id) {

        Bitmap bitmap = this.loadBitmap(id);

        if (null != bitmap) {
            // getNinePatchChunk returns null for an image without nine-patch data, and
            // readNinePatchPadding then throws NullPointerException, so id must name a nine-patch
            // resource.
            byte[] chunk = bitmap.getNinePatchChunk();

            Rect r = new Rect();
            readNinePatchPadding(chunk, r);

            Resources res = this.context != null ? this.context.getResources() : null;

            NinePatchDrawable d = new NinePatchDrawable(res, bitmap, chunk, r, null);

            return d;
        }

        return null;
    }

    public void setStateBackground(View v, int iResNormal, int iResPress, int iResDis) {
        try {
            Drawable dw = this.getDrawable(iResNormal);
            Drawable dwPress = this.getDrawable(iResPress);
            Drawable dwDis = this.getDrawable(iResDis);
            StateListDrawable stateDwable = new StateListDrawable();
            // StateListDrawable picks the first entry whose states all match, so the order decides
            // the result. An enabled view that is pressed or focused gets the pressed image, and
            // any other enabled view gets the normal one. A disabled but focused view gets the
            // pressed image again.
            stateDwable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, dwPress);
            stateDwable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, dwPress);
            stateDwable.addState(new int[] { android.R.attr.state_enabled }, dw);
            stateDwable.addState(new int[] { android.R.attr.state_focused }, dwPress);
            if (null != dwDis) {
                // An empty state set matches any state, so it is added last as the fallback for a
                // disabled, unfocused view; if dwDis is null, that view matches no entry.
                stateDwable.addState(new int[] {}, dwDis);
            }
            this.setBackground(v, stateDwable);
        } catch (Exception e) {
            DebugLog.error("DrawableManager", e);
        }
    }

    public void setBackground(View v, int id) {
        setBackground(v, getDrawable(id));
    }

    public void setBackground(View v, Drawable d) {
        v.setBackgroundDrawable(d);
    }

    /**
     * Returns null when there is no context, when ResourceLoader yields no bytes, or when
     * BitmapFactory cannot decode them.
     */
    public Bitmap loadBitmap(int id) {
        if (this.context != null) {
            String suffix = "";
            byte[] data = ResourceLoader.loadBytes(this.context, suffix, id);
            if (data != null && data.length > 0) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return null;
    }

    /**
     * Uses the same state order as setStateBackground but with nine-patch images. A resource
     * without a chunk throws inside the try, is logged, and leaves the background unchanged.
     */
    public void setNinePatchStateBackground(View v, int iResNormal, int iResPress, int iResDis) {
        if (this.context != null) {
            try {
                NinePatchDrawable dw = this.getNinePatch(iResNormal);
                NinePatchDrawable dwPress = this.getNinePatch(iResPress);
                NinePatchDrawable dwDis = this.getNinePatch(iResDis);
                StateListDrawable stateDwable = new StateListDrawable();
                stateDwable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, dwPress);
                stateDwable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, dwPress);
                stateDwable.addState(new int[] { android.R.attr.state_enabled }, dw);
                stateDwable.addState(new int[] { android.R.attr.state_focused }, dwPress);
                if (null != dwDis) {
                    stateDwable.addState(new int[] {}, dwDis);
                }
                this.setBackground(v, stateDwable);
            } catch (Exception e) {
                DebugLog.error("DrawableManager", e);
            }
        }
    }

    public Drawable getDrawable(int id) {
        if (this.context == null) {
            return null;
        }
        Drawable dw = ResourceLoader.loadDrawable(this.context, "", id);
        return dw;
    }
}
