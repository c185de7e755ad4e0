/*
 * Returns a gift icon, preferring a PNG file in the downloaded "gift" directory and falling back
 * to a bundled drawable looked up by iconId.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.ZipDownloader;

import java.io.File;

public class GiftIconLoader
{
    public static Drawable loadGiftIcon(Context context, String giftId, int iconId)
    {
        Drawable d = null;

        String bitmapPath;
        String gifeIdZero = "";
        // Ids below 10 are zero-padded, so giftId "7" maps to gift_07.png and "12" maps to
        // gift_12.png. giftId must parse as an int, otherwise parseInt throws
        // NumberFormatException.
        if (Integer.parseInt(giftId) < 10) {
            gifeIdZero = "0";
        }
        bitmapPath = String.format("%s/gift_%s.png",
                new Object[] { ZipDownloader.getPngDir(context) + "/gift", gifeIdZero + giftId });
        File bitmapFile = new File(bitmapPath);
        // Uses the bundled drawable whenever no file exists at the built path.
        if ((!TextUtils.isEmpty(bitmapPath)) && (bitmapFile.exists()))
            d = BitmapDrawable.createFromPath(bitmapPath);
        else {
            d = ResourceLoader.getDrawable(context, "", iconId);
        }
        return d;
    }
}
