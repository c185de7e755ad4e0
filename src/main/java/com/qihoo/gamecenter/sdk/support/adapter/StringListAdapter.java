/*
 * Backs an Android list with a List of strings, showing each as a single-line TextView row. The
 * list view calls getCount, then getView for each position; getView reads the string through
 * getItemAt and builds a row only when there is no view to recycle.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

	private List items;
	private Context context;
	
	
	public StringListAdapter( Context context, List items ) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Builds one row at full width, 43dp tall, with 15dp side padding and a scaled 13.7 text size;
	 * long strings are cut with an ellipsis in the middle.
	 */
	private View createTextItem() {
		TextView result = new TextView( context );
		result.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AppInfoUtils.dpToPx( context, 43.0f )) );
		result.setSingleLine( true );
		result.setTextColor( 0xff333333 );
		result.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.getScaledTextSize( context, 13.7f ) );
		result.setPadding( AppInfoUtils.dpToPx( context, 15.0f ), 0, AppInfoUtils.dpToPx( context, 15.0f ), 0 );
		result.setEllipsize( TextUtils.TruncateAt.MIDDLE );
		result.setGravity( Gravity.CENTER_VERTICAL );
		return result;
	}
	
	/**
	 * Returns null for a null list or an out-of-range position, so an empty row shows instead of
	 * an exception; any non-String element fails the cast.
	 */
	public String getItemAt( int position ) {
		String result = null;
		if( items != null ) {
			int itemCount = items.size();
			if( itemCount > 0 ) {
				if( position >= 0 && position < itemCount ) {
					result = (String)items.get( position );
				}
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return items != null? items.size(): 0;
	}

	@Override
	public Object getItem( int position ) {
		return getItemAt( position );
	}

	@Override
	public long getItemId( int position ) {
		// The id is just the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// A recycled row is reused as is, so the text must be set again on every call.
		if( convertView == null ) {
			convertView = createTextItem();
		}
		((TextView)convertView).setText( getItemAt( position ) );
		return convertView;
	}

}
