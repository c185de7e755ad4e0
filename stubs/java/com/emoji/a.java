package com.emoji;

import android.content.Context;
import android.text.Spannable;

/**
 * Stand-in for the Emojicon library's emoji span handler (obfuscated name), which can't be had:
 * it leaves the text as it is.
 */
public class a {
    public static void a(Context context, Spannable text, int emojiSize, int textSize, int start, int length) {
    }
}
