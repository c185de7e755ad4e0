/*
 * Backs a ListView in which each list row shows several image items side by side, so list
 * positions are rows and an item index is row * getColumns() + column. getView builds a fresh row
 * view, gives it the row as its view id and calls loadRow, which binds empty cells, binds cached
 * bitmaps or asks the BitmapLoader for one. Results the loader reports later pass through
 * onLoadSucceeded and the handler to onLoadMessage, which caches and rebinds them only while the
 * cache slot still maps to the same key. BitmapCache is the state both paths share; after destroy,
 * getView, loadRow and onLoadMessage return at once.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the row view, column count, disk cache directory and the binding of cells; the
 * adapter must be built on a thread with a Looper, because the handler field uses the default
 * Handler constructor.
 */
@SuppressLint("FloatMath")
public abstract class BaseImageAdapter extends BaseListAdapter implements BitmapLoader.LoadListener {
	private int columns = 7;
	private BitmapLoader loader = null;
	protected ListView listView = null;
	private AsyncTask task;
	protected Activity activity = null;
	
	protected List items = new ArrayList();
	// 带分栏的总行数
	protected int rowCount = 0;
	/**
	 * Set to null by destroy, so code reached after destroy must not touch it.
	 */
	private BitmapCache cache;
	private boolean destroyed = false;
	private int mode = MODE_NORMAL;
	
	/**
	 * Carries loader results back to the thread whose looper was current when the adapter was
	 * built.
	 */
	private AdapterHandler handler = new AdapterHandler(this);

	public static final int MODE_NORMAL = 0;
	public static final int MODE_FORCE = 2;
	
	static class AdapterHandler extends Handler {
		private BaseImageAdapter adapter = null;
		public AdapterHandler(BaseImageAdapter adapter) {
			this.adapter = adapter;
		}
		@Override
		public void handleMessage(Message msg) {
			adapter.onLoadMessage(msg);
			super.handleMessage(msg);
		}
	}

	/**
	 * Keeps a fixed number of slots picked by position % size; each slot remembers the key last
	 * used at that position, while bitmaps are stored by key. With size 30, indices 7 and 37 share
	 * slot 7, so loading index 37 replaces the key of index 7.
	 */
	class BitmapCache {
		// position-key 队列
		private Map keys = new HashMap();
		// bitmaps
		private Map bitmaps = new HashMap();
		private int size = 30;
		
		public BitmapCache(int size) {
			this.size = size;
		}

		private Integer slotOf(int position) {
			return position % size;
		}

		private Integer keyAt(Integer slot) {
			return keys.containsKey(slot) ? (Integer) keys.get(slot) : null;
		}
		
		private Bitmap bitmapFor(Integer key) {
			return bitmaps.containsKey(key) ? (Bitmap) bitmaps.get(key) : null;
		}

		private Integer keyFor(int position) {
			return keyAt(slotOf(position));
		}

		private void recycleBitmap(Integer key) {
			Bitmap bt = bitmapFor(key);
			if (bt != null) {
				BitmapUtil.recycle(bt);
				bitmaps.remove(key);
			}
		}
		// 清空key的同时，recycle所有Bitmap
		public synchronized void clear() {
			recycleAll(bitmaps);
			keys.clear();
		}

		// 添加key的映射 
		public synchronized void putKey(int position, int key) {
			keys.put(slotOf(position), key);
		}

		public synchronized void putBitmap(Integer index, Bitmap bitmap) {
			bitmaps.put(index, bitmap);
		}

		public synchronized void recycleAll(Map bitmaps) {
			Iterator itor = bitmaps.entrySet().iterator();
			while (itor.hasNext()) {
				Map.Entry entry = (Map.Entry) itor.next();
				BitmapUtil.recycle((Bitmap)entry.getValue());
			}
			bitmaps.clear();
		}

		/**
		 * if the position is already in the range. the bitmap can't be recycled
		 */
		public synchronized boolean isRecoverable(int range[], Integer key) {
			int startPos = 0;
			int endPos = -1;
			int p = 0;
			if(range != null) {
				startPos = range[0];
				endPos = range[1];
			}
			int cc = getColumns();
			for (p = startPos * cc; p < (endPos + 1) * cc; p++) {
				Integer kk = keyFor(p);
				if (kk != null && kk.equals(key)) {
					Logger.debug(LOG, "isRecoverable return false position = " + p);
					return false;
				}
			}
			return true;
		}
	}
	
	static protected class ApiUrls extends ImageRequest {
		public Object data;
		public int position = 0;
		public int column;
		public View view;
		public ApiUrls(View view, int position, int column, Object data) {
			this.view = view;
			this.position = position;
			this.data = data;
			this.column = column;
		}

		public String url() {
			String url = "";
			if (data instanceof ImageItem) {
				url = ((ImageItem) data).url;
			}
			return url;
		}
	}

	public abstract View createView(Context context, int position);
	public abstract int getColumns();
	public abstract String getCacheDir();

	/**
	 * 初始化数据 设置image缓存
	 */
	protected void init(int cacheSize) {
		cache = new BitmapCache(cacheSize);
		startLoader();
	}

	/**
	 * Rounds up so a partly filled last row still counts: 15 items in 7 columns give ceil(15 /
	 * 7.0) = 3 rows; zero columns or no list give 0.
	 */
	public void updateRowCount() {
		if (items == null) {
			rowCount = 0;
			return;
		}
		float cc = getColumns();
		if (cc == 0) {
			rowCount = 0;
			return;
		}
		rowCount = items.size() > 0 ? ((int) FloatMath.ceil(items.size() / cc))
				: 0;
	}

	/**
	 * Posting defers the bind until the list has laid out; the row view is looked up again by its
	 * row id when the runnable runs and skipped if it is gone.
	 */
	protected void applyBitmapLater(final int row, final int column,
			final Bitmap bitmap, final Object data) {
		// 需要滞后prepare view BEGIN
		listView.post(new Runnable() {
			public void run() {
				final View vv = listView.findViewById(row);
				if (vv != null) {
					onBindBitmap(row, vv, column, bitmap, data);
				}
			}
		});
		// 需要滞后prepare view END
	}

	/**
	 * A null view means no row view is at hand yet, so bitmaps found here are bound later through
	 * applyBitmapLater instead.
	 */
	protected synchronized void loadRow(View vv, int row) {
		if (destroyed) {
			return;
		}
		final int cc = getColumns();
		for (int col = 0; col < cc; col += 1) {
			final int index = row * cc + col;
			if (items == null) {
				break;
			}
			Object data = itemAt(index);
			if (data == null) {
				if (vv != null) {
					onBindEmpty(row, vv, col);
				}
				continue;
			}
			Bitmap bitmap = null;
			// 检查bitmap缓存
			final Integer slotKey = this.cache.keyFor(index); // 目标的重复项
			final int key = getImageKey(data, index);

			// 直接使用index用取余确定是否需要清空。回收位图

			// 可能存在问题，因为删除动作的影响
			if (slotKey == null) {
				this.cache.putKey(index, key);
			} else if (key != slotKey) {
				if (cache.isRecoverable(getVisibleRange(), slotKey)) {
					cache.recycleBitmap(slotKey);
				}
				this.cache.putKey(index, key);
			}

			bitmap = this.cache.bitmapFor(key);
			if (bitmap != null) {
				if (vv == null) {
					applyBitmapLater(row, col, bitmap, data);
				} else {
					onBindBitmap(row, vv, col, bitmap, data);
				}
			// 应该从Loader中拖去结果重新进行bind，这里先用同步方法。
			// 不排除取到为空的可能（比如IO被系统休眠）
			} else {
				// 检查loader模式
				if (getMode() == MODE_FORCE && vv != null) {
					onBindBitmap(row, vv, col, null, data);
				}else {
					// 尝试加入队列，获得Bitmap
					bitmap = loadBitmap(vv, index, col, data);
					// A null result is stored too; bitmapFor still returns null for it, so the
					// next loadRow of this index asks the loader again.
					this.cache.putBitmap(key, bitmap);
					if (vv != null) {
						onBindBitmap(row, vv, col, bitmap, data);
					} else {
						if (bitmap != null) {
							applyBitmapLater(row, col, bitmap, data);
						}
					}					
				}

			}
		}
	}

	protected int getMode() {
		return mode;
	}

	/**
	 * Returns a bitmap only when the loader hands back a request that already has one; otherwise
	 * the result arrives later through onLoadSucceeded with this same request.
	 */
	protected Bitmap loadBitmap(View vv, int index, int column, Object data) {
		Bitmap result = null;
		ApiUrls tag = new ApiUrls(vv, index, column, data);
		ImageRequest message = loader.load(tag);
		if(message != null) {
			result = message.bitmap;
		}
		return result;
	}

	/**
	 * @param index
	 *            与数据关联
	 */
	protected int getImageKey(Object data, int index) {
		return index;
	}

	/**
	 * Indices past the end of the list give null, which loadRow binds as an empty cell.
	 */
	protected Object itemAt(int index) {
		return index > items.size() - 1 ? null : items.get(index);
	}

	/**
	 * Messages with what 1 carry a finished request; any other code is ignored.
	 */
	protected void onLoadMessage(Message msg) {
		if (destroyed) {
			return;
		}
		switch (msg.what) {
		case (1):
			ApiUrls urls = (ApiUrls) msg.obj;
			final Bitmap result = urls.bitmap;
			final int position = urls.position;
			final int col = urls.column;
			
			Object data = urls.data;
			if(data != null) {
				// 决定记录位图的key
				final Integer cursor = this.cache.keyFor(position);
				
				final int slotKey = getImageKey(data, position);
				// A different or missing key means the slot was reused while loading, so the
				// bitmap is recycled rather than shown in the wrong cell.
				if(cursor != null && slotKey == cursor) {
					if (result != null) {
						cache.putBitmap(slotKey, result);
						// 更新rendering
						int row = position / getColumns();
						View vv = listView.findViewById(row);
						if(vv != null) {
							onBindBitmap(row, vv, col, result, data);
						}
					}
				}else {
					// 丢弃无用位图。cursor too slow.
					if (result != null) {
						BitmapUtil.recycle(result);
						urls.bitmap = null;
					}
				}	
					
			}
			break;
		}
	}

	// 子类接管具体效果实现
	public abstract void onBindEmpty(int row, View holdingView, int column);

	public abstract void onBindBitmap(int row, View vv, int column, Bitmap bitmap,
			Object item);

	protected void onViewCreated(View vv) {
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (destroyed) {
			return null;
		}
		boolean recycle = false;
		View vv = null;
		if(!recycle) {
			vv = createView(this.activity, position);
			onViewCreated(vv);
		}
		// The row position doubles as the view id so later binds can find the row with
		// findViewById.
		vv.setId(position);
		// 尝试加载随后的数据
		if (vv != null) {
			loadRow(vv, position);
		}
		return vv;
	}
	
	protected static final String LOG = "gamehome.AbsImageAdapter";

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	private void setListView(ListView listView2) {
		this.listView = listView2;
	}

	/**
	 * With flag set the previous list is emptied in place before it is dropped, which also empties
	 * it for any caller still holding it.
	 */
	private void replaceItems(List items, boolean flag) {
		if (this.items != null && flag) {
			this.items.clear();
		}
		this.items = items;
		updateRowCount();
	}

	public void setItems(List items) {
		replaceItems(items, true);
	}

	/**
	 * Pending loads and queued results are dropped first so bitmaps for the old data are not bound
	 * to the new rows.
	 */
	@Override
	public void notifyDataSetChanged() {
		cancelTask();
		cancelLoading();
		// new images arrived.the data changed...
		handler.removeMessages(1);
		updateRowCount();
		super.notifyDataSetChanged();
	}

	/**
	 * @return [start, end]
	 */
	private int[] getVisibleRange() {
		if(listView == null) {
			return null;
		}
		int sb[] = new int[2];
		int start = 0;
		int end = -1;
		int headers = listView.getHeaderViewsCount();
		start = listView.getFirstVisiblePosition();
		end = listView.getLastVisiblePosition();
		
		// 去头计算
		end -= headers;
		if (end >= 0) {
			start = (start - headers) >= 0 ? (start - headers) : 0;
		} else {
			start = end = -1; // no visible areas
		}
		sb[0] = start;
		sb[1] = end;
		return sb;
	}

	/**
	 * init runs getCacheDir during construction, before subclass fields are set, so that method
	 * must not depend on them.
	 */
	public BaseImageAdapter(Activity activity, ListView listView, int cacheSize) {
		this(activity, listView, cacheSize, 7);
	}

	public BaseImageAdapter(Activity activity, ListView listView, int cacheSize, int columns) {
		this.columns = columns;
		this.activity = activity;
		setListView(listView);
		init(cacheSize);
	}

	/**
	 * if the data source transforms to null,it cancels the worker thread any
	 * way.
	 */
	public synchronized void destroy(boolean flag) {
		destroyed = true;
		clearAll(flag);
		cache = null;
		if(loader != null) {
			loader.quit();
		}
	}

	protected void cancelLoading() {
		if(loader != null) {
			loader.cancelAll();
		}
	}

	/**
	 * Stops loads and queued results before recycling cached bitmaps so none is bound after it is
	 * recycled.
	 */
	public synchronized void clearAll(boolean flag) {
		replaceItems(null, flag);
		cancelTask();
		cancelLoading();
		handler.removeMessages(1);
		if (cache != null) {
			cache.clear();
		}
	}

	protected void startLoader() {
		// 开始等待
		loader = new BitmapLoader(activity);
		loader.setListener(this);
		loader.setCacheDir(getCacheDir());
		loader.start();
	}

	private void cancelTask() {
		if( task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
	/**
	 * Appends into the current list object, which may be the one a caller passed to setItems.
	 */
	public void appendItems(List items) {
		if(items == null) {
			return;
		}
		if (this.items != null) {
			this.items.addAll(items);
		} else {
			this.items = items;
		}
		updateRowCount();
	}

	/**
	 * Only queues the request; caching and binding happen in onLoadMessage on the handler's
	 * thread.
	 */
	@Override
	public void onLoadSucceeded(ImageRequest message) {
		Message msg = handler.obtainMessage();
		msg.obj = message;
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void onLoadFailed(ImageRequest message) {

	}

}
