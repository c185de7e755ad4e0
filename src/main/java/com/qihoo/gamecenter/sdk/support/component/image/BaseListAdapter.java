package com.qihoo.gamecenter.sdk.support.component.image;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类（BaseImageAdapter在其上按行加载图片）。
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
