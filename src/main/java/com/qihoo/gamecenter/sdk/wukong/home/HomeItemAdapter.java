/*
 * Feeds the shared items list to a list view, one row per element. getCount and getItem read that
 * list, treating a null list as empty. getView casts each element to HomeRowData and binds it to a
 * HomeItemView, reusing a recycled view when one is given. Every view it creates gets the same
 * ViewCallback.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.ViewCallback;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;

import java.util.ArrayList;

/**
 * Adapter of the home list rows, each shown by a HomeItemView.
 */
public class HomeItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;
    private ViewCallback listener;

    public HomeItemAdapter(Context context, ArrayList items, ViewCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (items == null) {
            return null;
        }
        // Every element must be a HomeRowData, or this cast throws ClassCastException.
        HomeRowData item = (HomeRowData) items.get(position);

        HomeItemView itemView = null;
        // A recycled convertView is assumed to be a HomeItemView made here, so a new view is built
        // only when none is handed back.
        if (convertView == null) {
            itemView = new HomeItemView(context, listener);
            convertView = itemView;
        } else {
            itemView = (HomeItemView) convertView;
        }

        // Binding runs on reused views too, since they still show their previous row.
        itemView.bindItem(item);
        return convertView;
    }

    /**
     * Either a category title row (group) or a row of up to two videos (left, right).
     */
    public static class HomeRowData {
        public HomeDataRequest.Category group = null;
        public VideoInfo left = null;
        public VideoInfo right = null;
    }
}
