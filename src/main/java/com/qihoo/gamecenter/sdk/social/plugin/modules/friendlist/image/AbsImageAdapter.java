/*
 * Shows a flat item list as list rows that each hold getColumnCount() items, and loads each item's
 * image through an ImageLoader with a small bitmap cache in front of it. getView builds a fresh
 * row and sets its view id to the row position, and bindItem then walks the row's columns, asking
 * the cache first and the loader second. preloadVisible runs the same bindItem with a null view on
 * a background AsyncTask for the visible rows and preloadSize rows around them. Loader results
 * reach onImageLoaded and are passed through a Handler to handleLoaded, which finds the row again
 * by its id. A fling, notifyDataSetChanged, reset and release all cancel pending work and drop
 * queued results.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ImageLoader;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/// <summary>
/// 带有缓存功能的图文列表适配器基类
/// </summary>
@SuppressLint("FloatMath")
public abstract class AbsImageAdapter extends ListAdapterBase
		implements ImageLoader.ImageLoadListener { 
	
	/**
	 * Created by createLoader during construction, with this adapter as its listener.
	 */
	private ImageLoader loader = null;
	/**
	 * Rows beyond each end of the visible range that preloadVisible binds in the background.
	 */
	private int	preloadSize = 7;
	protected ListView listView = null;
	protected Activity activity = null;
	protected List items = new ArrayList();
	private AsyncTask loadTask;
	/**
	 * Set to null by release; bindItem and handleLoaded check released before touching it.
	 */
	private BitmapCache cache; 
	/**
	 * Last scroll state; while it is FLING, bindItem binds a null bitmap instead of starting a
	 * load.
	 */
	private int loadState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Number of rows, not items, as recomputed by updateCount.
	 */
	protected int count = 0;
	/**
	 * Once true, getView returns null and bindItem and handleLoaded do nothing.
	 */
	private boolean released = false;
	
    public AbsImageAdapter(Activity activity,ListView listView,int size) {	 
    	 this(activity,listView,size,7);
    } 
    public AbsImageAdapter(Activity activity,ListView listView,int size,int preloadSize) {	
    	this.preloadSize = preloadSize;
    	this.activity = activity;
    	 setListView(listView);
		 initCache(size);
    }
    
  private  void  setListView(ListView listView){
    	this.listView = listView;
    }
    
	/**
	 * Maps a slot (position modulo capacity) to the key of the item that last used it, and keeps
	 * bitmaps by item key; with capacity 30, positions 3 and 33 share slot 3, so the later put
	 * overwrites the earlier one.
	 */
	class BitmapCache
	{
		private int capacity = 30;
		private Map positions = new HashMap();
		private Map bitmaps = new HashMap();

		public BitmapCache(int capacity){
			this.capacity = capacity;
		}
		
		/**
		 * A capacity of zero makes the modulo throw ArithmeticException.
		 */
		private Integer slotOf(int position){
			return (position % capacity);
		}
		
		private Integer getStoredIndex(Integer st){
			if(positions.containsKey(st)){
				return (Integer) positions.get(st);
			}else{
				return null;
			}
		}
		
		private Bitmap getBitmap(Integer st){
			if(bitmaps.containsKey(st)){
				return (Bitmap) bitmaps.get(st);
			}else{
				return null;
			}
		}
		private Integer lookupIndex(int position){
			return getStoredIndex(slotOf(position));
		}
		/**
		 * Recycles and drops only the bitmap for this key; the slot table is left as it is.
		 */
		private void evict(Integer st){
			Bitmap bitmap = getBitmap(st);
			if(bitmap != null){
				BitmapUtil.recycle(bitmap);
				bitmaps.remove(st);
			}	
		}
	
		public synchronized void clear(){
			recycleMap(bitmaps);
			positions.clear();
		}
		
		
		public synchronized void put(int position,int index){
			positions.put(slotOf(position), index);
		}
		public synchronized void putBitmap(Integer st,Bitmap bmp){
			bitmaps.put(st, bmp);
		}

		/**
		 * Every value is cast to Bitmap and recycled before the map is emptied.
		 */
		public synchronized void recycleMap(Map bmps){
			Iterator it = bmps.entrySet().iterator();
			 while (it.hasNext()) {
				Map.Entry mp = (Map.Entry)it.next();
				Bitmap b = (Bitmap) mp.getValue();
				BitmapUtil.recycle(b);
			}
			bmps.clear();
		}
		
		/**
		 * Returns false while any position in the inclusive range vr still maps to this key, so
		 * that a bitmap on screen is kept; a null range returns true.
		 */
		public synchronized boolean isRecoverable(int[] vr,Integer index){
			if(vr != null){
				for(int i = vr[0];i <= vr[1];i++){
					Integer st = lookupIndex(i);
					if(st != null && st.equals(index)){
						SocialLog.logMessage("gamehome.AbsImageAdapter", "isRecoverable return false position = " + i);
						return false;
					}
				}
			}
			return true;
		}

	}
    
	/**
	 * handleLoaded casts the loader's result back to LoadRequest, so the loader must report the
	 * same request object it was given.
	 */
	protected static class LoadRequest extends ImageItem{
		public int position = 0;
		public View view ;
		public Object  item;
		public int subIndex;
		public LoadRequest(View view,int position,int subIndex,Object item){
			this.view = view;
			this.position = position;
			this.item = item;
			this.subIndex = subIndex;
		}
	
		/**
		 * Only a FriendItem supplies a source (its iconUrl); any other item gives the empty
		 * string.
		 */
		@Override
		public  String getSource() {
			if(item instanceof FriendItem) {
				String iconUrl=((FriendItem)item).iconUrl;
				return iconUrl;
			}
			return "";
		}
	}
    
	/**
	 * With clearBitmaps set and a different list coming in, the old list is emptied in place, so
	 * other holders of that list see it empty too.
	 */
	private void replaceItems(List its, boolean clearBitmaps){
		if(items != null && items != its) {
			if(clearBitmaps)
				items.clear();
		}
		items = its;
		updateCount();
	}
	
	/**
	 * Appends into the current list, which may be the list a caller passed to setItems; null input
	 * is ignored and no change is notified.
	 */
	public void addItems(List its) {
		if(its != null) {
			 if(items != null){
				 items.addAll(its);
			 }else{
				 items = its;
			 }	
			updateCount();
		}
	}
	
	public void setItems(List its){
		replaceItems(its, true);
	}
	
	/**
	 * Converts list positions to item-row indexes by subtracting the header count, clamped at 0;
	 * with 2 headers, first 1 and last 5 this gives [0,3]. When only headers are visible both ends
	 * are -1.
	 */
	private int[] getVisibleRange(){
		int[] vr = null;
		if(listView != null){
			vr =new int[2]; 

			int top = listView.getHeaderViewsCount(); 
			vr[0] = listView.getFirstVisiblePosition();
			
			vr[1] = listView.getLastVisiblePosition();	
			vr[1] = vr[1] - top;
			if(vr[1] >= 0){
				vr[0] = (vr[0] - top) >= 0 ? (vr[0] -top) : 0;
			}else{
				vr[0] = vr[1] = -1;
			}	
		}
		return vr;
	}
	
	/**
	 * cancel(true) may interrupt the background thread running doInBackground.
	 */
	private void cancelLoadTask() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}
	
	/**
	 * The default key is the flat index; an override lets the cache see when a slot has come to
	 * hold a different item.
	 */
	protected int getItemKey(Object o, int i){
        return i;
    }
    
    /**
     * Returns a bitmap only when the loader hands one back at once; otherwise null.
     */
    protected Bitmap loadBitmap(View view, int position, int subIndex, Object item){
    	LoadRequest item1=new LoadRequest(view, position, subIndex, item);
    	ImageItem imgItem=loader.load(item1);
		return imgItem!=null?imgItem.bitmap:null;
		
    }
	
    public abstract int getColumnCount();
    public abstract String getLoaderKey();
	public abstract void bindView(int position, View view,int subIndex);
	public abstract void bindBitmap(int position, View view,
			int subIndex, Bitmap bitmap, Object item);
	
	public abstract View createView(Context ctx, int position);
	/**
	 * Rows = ceil(items / columns); for example 10 items in 3 columns gives 4 rows, the last
	 * holding one item.
	 */
	public void updateCount() {
		if (items == null) {
			count = 0;
		} else {
			float c = getColumnCount();
	
			if (c == 0) {
				count = 0;
			} else {
				count = items.size()>0? (int)Math.ceil((float)items.size() / c):0;
			}
		}
	}
	
	/// <summary>
	/// 设置当前的載入状态
	/// </summary>
	/// <param name="state">状态</param>
	@Override
	public void setScrollState(int state) {
		loadState = state;
		// Stops preloading and loader work so that rows bound during the fling get no images.
		if (loadState == OnScrollListener.SCROLL_STATE_FLING) {
			cancelLoadTask();
			cancelLoader();
		}
	}
	
	protected int getLoadState(){
		return loadState;
	}
	
	protected Object itemAt(int pos){
		 return pos > items.size() - 1 ? null : items.get(pos);
	}
	
	protected void cancelLoader(){
		if(loader != null){
			loader.cancel();
		}
	}
	
	/**
	 * Forwards every message to its owner's handleLoaded.
	 */
	static class MessageHandler extends Handler {
		private AbsImageAdapter owner = null;

		public MessageHandler(AbsImageAdapter owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			owner.handleLoaded(msg);
			super.handleMessage(msg);
		}
	}
	
	 /**
	  * Created at field initialisation, so it uses the looper of the thread that constructs the
	  * adapter.
	  */
	 private MessageHandler handler = new MessageHandler(this);	
	@Override
	public void onImageLoaded(ImageItem item) {
		Message msg = handler.obtainMessage();
		msg.obj = item;
		// what 1 marks a load result; the cancel paths remove exactly these messages.
		msg.what = 1;
		msg.sendToTarget();
	}
	
	@Override
	public void onImageError(ImageItem item) {

	}
	
	@Override
	public void notifyDataSetChanged(){
		// Stops loads and drops queued results before recounting, so results for old positions are
		// not bound into new rows.
		cancelLoadTask();
		cancelLoader();
		handler.removeMessages(1);
		updateCount();
		super.notifyDataSetChanged();
	}
	
	/**
	 * The released flag is never cleared, so afterwards the adapter renders nothing.
	 */
	public synchronized void release(boolean clearBitmaps){
		released = true;
		reset(clearBitmaps);
		cache = null;
		if(loader != null){
			loader.quit();
		}
	}
	
	public List getItems(){
		return items;
	}
	
	protected void initCache(int size){
		cache = new BitmapCache(size); 
		createLoader();
	}
	
	/**
	 * Leaves no items (count 0), stops loads, drops queued results and recycles cached bitmaps;
	 * setItems makes it usable again.
	 */
	public synchronized void reset(boolean clearBitmaps) {
		replaceItems(null, clearBitmaps);
		cancelLoadTask();
		cancelLoader();
		handler.removeMessages(1);	
		if(cache != null){
			cache.clear();
		}
	}
	
	/**
	 * Keeps a result only if its slot still maps to the same key; the bitmap is then cached and
	 * bound into the row whose id is position / columns (position 7 with 3 columns gives row 2). A
	 * stale bitmap is recycled instead.
	 */
	protected void handleLoaded(Message msg) {
		if(!released){
			switch (msg.what) {
			case 1:
				LoadRequest lp = (LoadRequest) msg.obj;
				if(lp.item == null){
					return;
				}
				Integer p = cache.lookupIndex(lp.position);
				int index = getItemKey(lp.item, lp.position);
				if(p != null && index == p.intValue()){
					if(lp.bitmap != null){
						cache.putBitmap(index, lp.bitmap);
						int p1 = lp.position / getColumnCount();
						View v = listView.findViewById(p1);
						if(v != null){
							bindBitmap(p1, v, lp.subIndex, lp.bitmap, lp.item);
						}	
					}			
				}else{
					if(lp.bitmap != null){
						BitmapUtil.recycle(lp.bitmap);
						lp.bitmap = null;
					}
				}
				break;
			}
		}
	}
		
	protected void createLoader(){
		loader = new ImageLoader(activity);
		loader.setListener(this);
		// getLoaderKey runs during construction, before subclass field initialisers, so it must
		// not depend on them.
		loader.setKey(getLoaderKey());
		loader.start();
	}
	
	/**
	 *  回调函数
	 * @param view
	 */
	protected void onViewCreated(View view){
		
	}
	 
	/**
	 * Row position covers items position*col to position*col+col-1; with 3 columns, row 2 covers
	 * items 6 to 8. A null view means a background call, whose bitmaps go through postBitmap.
	 */
	protected synchronized void bindItem(View view, int position) {
		if (!released) {
			int col = getColumnCount();

			for (int i = 0; i < col; i++) {
				int index = position * col + i;
				Object o = null;

				if (items == null) {
					break;
				} else {
					o = itemAt(index);
				}

				if (o == null) {
					if (view != null) {
						// Past the end of the list the cell is bound empty.
						bindView(position, view, i);
					}
				} else {
					Integer p = cache.lookupIndex(index);
					int keyIndex = getItemKey(o, index);

					// An empty slot is claimed for this item.
					if (p == null) {
						cache.put(index, keyIndex);
					} else if (keyIndex != p.intValue()) {
						if (cache.isRecoverable(getVisibleRange(), p)) {
							cache.evict(p);
						}
						cache.put(index, keyIndex);
					}

					Bitmap b = cache.getBitmap(keyIndex);

					if (b != null) {
						if (view == null) {
							postBitmap(position, i, b, o);
						} else {
							bindBitmap(position, view, i, b, o);
						}
					} else if (getLoadState() == OnScrollListener.SCROLL_STATE_FLING && view != null) {
						bindBitmap(position, view, i, null, o);
					} else {
						b = loadBitmap(view, index, i, o);
						// The result is cached even when it is null.
						cache.putBitmap(keyIndex, b);

						if (view != null) {
							bindBitmap(position, view, i, b, o);
						} else if (b != null) {
							postBitmap(position, i, b, o);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the list's UI thread; the row is found by the id that getView set, and nothing is
	 * bound if that row is no longer attached.
	 */
	protected void postBitmap(final int position, final int subIndex, final Bitmap bitmap, final Object item) {
		listView.post(new Runnable() {

			@Override
			public void run() {
				View v = listView.findViewById(position);

				if (v != null) {
					bindBitmap(position, v, subIndex, bitmap, item);
				}
			}

		});
	}
	
	/**
	 * With first 10, last 15 and preloadSize 7, rows 10 to 14 are bound, then 15 to 22 while below
	 * getCount(), then 9 down to 3, with cancellation checked before each row.
	 */
	@Override
	public void preloadVisible(final AbsListView absListView){
		cancelLoadTask();
		loadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				int first = absListView.getFirstVisiblePosition();
				int last = absListView.getLastVisiblePosition();

				for (int i = first; i < last; i++) {
					if (!isCancelled()) {
						bindItem(null, i);
					}
				}
				
				for (int i = last; i <= last + preloadSize && i >= 0 && i < getCount(); i++) {
					if (!isCancelled()) {
						bindItem(null, i);
					}
				}
				
				for (int i = first - 1; i >= first - preloadSize && i >= 0; i--) {
					if (!isCancelled()) {
						bindItem(null, i);
					}
				}

				return null;
			}

		};

		loadTask.execute(new Void[0]);
	}
	
	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Rows are addressed by position only, so item and id lookups return placeholders.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(released){
			return null;
		}
		// The convert view is never reused; each call builds a new row and sets its id to the
		// position used by postBitmap and handleLoaded.
		view = createView(activity, position);
		onViewCreated(view);
		view.setId(position);
		  // 设置view的内容
		if (view != null) {
			bindItem(view, position);
		}
		return view;
	}
}
