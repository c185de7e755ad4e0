package com.emoji;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Emojicon library's EmojiconTextView (repackaged), which can't be had: a plain
 * TextView that keeps the emoji size.
 */
public class EmojiconTextView extends TextView {

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public void setEmojiconSize(int size) {
        emojiconSize = size;
    }
}
