/*
 * Turns incoming live messages into scrolling danmaku on a full-size overlay. Construction calls
 * init. init builds a DanmakuView with at most displayLevel rolling lines and a parser that reads
 * no stream, then registers messageListener with GameVideoStats. A message with notify code 3 is
 * filtered by isQidMatch and turned into styled text by WukongUtils.buildMessage. It is then
 * passed to addDanMu with the color from getTextColor. release undoes this: it drops queued
 * refreshTask posts, calls g() on the view, nulls it and unregisters the listener, so later
 * addDanMu calls add nothing.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.net.GameVideoStats;
import com.qihoo.gamecenter.sdk.wukong.net.MiopMessage;
import com.qihoo.gamecenter.sdk.wukong.net.callback.MessageListener;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.b.b.a.e;
import master.flame.danmaku.b.b.a.j;
import master.flame.danmaku.b.b.l;
import master.flame.danmaku.b.c.a_2;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 自定义弹幕
 */
public class DanMuView extends FrameLayout {
	
	/** Log Tag */
	private static String logTag = "";
	
	/** 弹幕视窗 */
	private DanmakuView danmakuView = null;
	/** 弹幕上下文 */
	private master.flame.danmaku.b.b.a.c danmakuContext = null;
	/** 弹幕解析器 */
	private a_2 danmakuParser = null;
	/** 弹幕显示的行数 */
	private int displayLevel = 0;
	/** 弹幕开关是否被打开 */
	private boolean danMuOpen = true;

	/**
	 * 获取弹幕的颜色
	 * @param message 弹幕消息
	 */
	protected int getTextColor(MiopMessage message) {
		// A null message and any type other than 1 or 206 keep white; only type 206 switches to
		// the fixed opaque color 0xffe73031.
		int textColor = Color.WHITE;
		if(message != null) {
			if(message.type == 1){
				textColor = Color.WHITE;
			} else if(message.type == 206){
				textColor = 0xffe73031;
			}
		}
		return textColor;
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public DanMuView(Context context) {
		// The default of 5 becomes displayLevel, which createDanmakuView stores as the single
		// entry of the level map.
		this(context, 5);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param level
	 */
	public DanMuView(Context context, int level) {
		super(context);
		// displayLevel must be assigned before init, because createDanmakuView reads it while
		// building the level map; refreshTask also uses it to pick a 300 ms delay (above 3) or a
		// 500 ms delay.
		this.displayLevel = level;
		init();
	}

	/**
	 * 销毁View
	 */
	public void release(){
		// 删除发送轨迹
		if(handler != null && refreshTask != null){
			// refreshTask reposts itself until tickCount reaches 20, so its queued posts are
			// removed here before the view is dropped.
			handler.removeCallbacks(refreshTask);
		}
		// 删除弹幕
		if (danmakuView != null) {
            danmakuView.g();
            // With the field null, addDanMu returns at its view check from now on.
            danmakuView = null;
        }
		// Uses the same listener instance that init registered.
		GameVideoStats.getInstance().unregister(messageListener);
	}
	
	/**
	 * 
	 * @param text
	 * @param textColor
	 */
	public void addDanMu(CharSequence text,int textColor) {
		// Empty or null text is dropped. So is every call made while danmakuParser is null, which
		// is the case when init found no Context.
		if(TextUtils.isEmpty(text) || danmakuParser == null) {
			return ;
		}
		// emojiSize is the pixel value of 15 dp plus that of 5 dp; it is cast to int for both
		// emoji calls below.
		final float textSize = AppInfoUtils.dpToPx(getContext(), 15);
		final float emojiSize = textSize + AppInfoUtils.dpToPx(getContext(), 5);
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		// 插入表情
		com.emoji.a.a(getContext(), spannableStringBuilder, (int)emojiSize, 0, -1, 0);
       	com.emoji.b.a(getContext(), spannableStringBuilder, (int)emojiSize);
		
		// Not null-checked: createDanmakuView assigns danmakuContext before danmakuParser, so a
		// non-null parser implies a non-null context here.
		master.flame.danmaku.b.b.a.c danmakuContext = this.danmakuContext;
		master.flame.danmaku.b.b.c danmaku = danmakuContext.t.a(1);
		// A null item or a released view ends the call, after the spannable text has already been
		// built.
		if(danmaku == null || this.danmakuView == null) {
			return ;
		}
		danmaku.b_3 = spannableStringBuilder;
		danmaku.l = 5;
		danmaku.m = 0;
		danmaku.u = true;
		danmaku.a = this.danmakuView.i() + 1200;
		danmaku.j = textSize;
		//颜色
		danmaku.e = textColor;
		this.danmakuView.a(danmaku);
	}
	
	/**
	 * 初始化
	 */
	protected void init(){
		// With no Context nothing is built or registered, so danmakuParser stays null and addDanMu
		// ignores every call.
		if(this.getContext() == null){
			return;
		}
		// 创建弹幕
        View danmakuView = this.createDanmakuView();
        if(danmakuView != null){
        	this.addView(danmakuView);
        }
        // 订阅直播消息回执
        GameVideoStats.getInstance().register(messageListener);
	}
	
	/**
	 * 是否是当前房间号的消息，true是自己房间的消息
	 * @param message
	 * @return
	 */
	protected boolean isQidMatch(MiopMessage message) {
		// With danMuOpen true (the default) every message passes, even null. With it false, a
		// message passes only when the current qid is non-empty and equals the sender qid,
		// ignoring case. That qid comes from chatSender for type 1 or eventSender for type 206.
		// Any other type, or a missing sender, compares against an empty string and fails.
		boolean result = true;
		if(!danMuOpen){
			String currentQid = ChannelConfig.getCurrentQid();
			String inMessageQid = "";
			// 过滤用户当前的房间号
			if(message != null && !TextUtils.isEmpty(currentQid)){
				if(message.type == 1 && message.chatSender != null){
					inMessageQid = message.chatSender.qid;
				}else if(message.type == 206 && message.eventSender != null){
					inMessageQid = message.eventSender.qid;
				}
				WukongLog.info(logTag, "currentQid="+currentQid+""+inMessageQid);
				result = (currentQid.compareToIgnoreCase(inMessageQid) == 0);
			}else{
				result = false;	
			}
		}
		return result;
	}

	/**
	 * 创建弹幕
	 * @return
	 */
	protected View createDanmakuView(){
		// Returns null without a Context. Otherwise it configures a fresh context, sets the level
		// and mode maps, attaches the parser and callback, and returns the view for init to add.
		Context context = this.getContext();
        if(context == null){
        	return null;
        }
        DanmakuView view = null;
        HashMap<Integer, Integer> levelMap;
        HashMap<Integer, Boolean> modesMap;
        FrameLayout.LayoutParams layoutParams;
        // level
        levelMap = new HashMap<Integer, Integer>();
        // 滚动弹幕最大显示行数，maxRollingLine
        levelMap.put(1, this.displayLevel);
        // 类型
        modesMap = new HashMap<Integer, Boolean>();
        // 是否显示默认显示
        modesMap.put(1, true);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 初始化弹幕视窗
        this.danmakuView = new DanmakuView(context);
        this.danmakuView.setLayoutParams(layoutParams);
        // 弹幕初始化上下文
        this.danmakuContext = master.flame.danmaku.b.b.a.c.a();
        this.danmakuContext.a(false);
        this.danmakuContext.b(1.2f);
        this.danmakuContext.a(1.2f); 
        // drawCallback is registered here, and both of its methods are empty.
        this.danmakuContext.a(new j(), drawCallback);
        // 设置最大显示行数
        this.danmakuContext.a(levelMap);
        // 滚动弹幕
        this.danmakuContext.b(modesMap);
        // 初始化弹幕解析器
        if(this.danmakuView != null) {
        	// A null stream takes createParser's first branch, so nothing is loaded.
        	this.danmakuParser = createParser(null);
        	// Of the four callback methods only b() acts, calling h() on the view.
        	this.danmakuView.setCallback(new master.flame.danmaku.a.c.a() {
                @Override
                public void a() {

                }

                @Override
                public void a(master.flame.danmaku.b.b.e drawingCache) {

                }

                @Override
                public void b() {
                	danmakuView.h();
                }

                @Override
                public void a(master.flame.danmaku.b.b.c danmaku) {

                }
            });
        	this.danmakuView.a(this.danmakuParser, this.danmakuContext);
        	this.danmakuView.a(true);
        }
        return this.danmakuView;
	}
	
	/**
	 * 创建弹幕解析器
	 * @param stream
	 * @return
	 */
	private a_2 createParser(InputStream stream){
        // A null stream returns the anonymous parser at once. Otherwise the stream is loaded. A
        // load exception is only printed, and parsing continues with whatever loader.a() then
        // returns.
        if(stream == null){
            return new a_2() {
                @Override
                protected l b() {
                    return new e();
                }
            };
        }

        master.flame.danmaku.b.a.a_2 loader = master.flame.danmaku.b.a.a.c.a(master.flame.danmaku.b.a.a.c.a_4);
        try {
            loader.a(stream);
        } catch (master.flame.danmaku.b.a.b e) {
            e.printStackTrace();
        }

        master.flame.danmaku.b.c.a.b parser = new master.flame.danmaku.b.c.a.b();
        parser.a(loader.a());
        return parser;
    }
	
    private master.flame.danmaku.b.b.a.b.a drawCallback = new master.flame.danmaku.b.b.a.b.a() {
		@Override
		public void a(master.flame.danmaku.b.b.c danmaku) {
		}
		@Override
		public void a(master.flame.danmaku.b.b.c danmaku, boolean fromWorkerThread) {
		}
	};
	
	protected MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(final int notifyCode, final MiopMessage message) {
        	WukongLog.info(logTag, "receive msg notifyCode=" + notifyCode);
        	// Only notify code 3 with a non-null message can produce a danmaku; other codes are
        	// only logged, and a null result from buildMessage is skipped.
        	if(notifyCode == 3 && message != null){
                WukongLog.info(logTag, "[msg]" + message.toString());
                // 过滤用户当前的房间号
                if(isQidMatch(message)){
                	SpannableStringBuilder sp = WukongUtils.buildMessage(getContext(), notifyCode, message, false);
                	if (sp != null) {
                		// 增加普通消息弹幕输出
                		addDanMu(sp, getTextColor(message));
                    }
                }
        	}
        }
    };

	/**
	 * Created at field initialization, so it is bound to the Looper of the thread that constructs
	 * this view.
	 */
	private Handler handler = new Handler();
	private int tickCount = 0;
	
	/**
	 * 测试弹幕延时
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Starting from 0, one chain adds 21 white items, "0" through "20". The run that shows
			// "20" resets tickCount to 0 and does not repost.
			addDanMu(tickCount+"", 0xffffffff);
			if(tickCount < 20){
				long delay = displayLevel > 3?300:500;
				handler.postDelayed(refreshTask, delay);
				tickCount++;
			}else{
				tickCount = 0;
			}
		}
	};

	/**
	 * Read only by isQidMatch: false enables qid filtering, true lets every message through.
	 */
	public void setDanMuOpen(boolean danMuOpen){
		this.danMuOpen = danMuOpen;
	}
}
