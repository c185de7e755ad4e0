/*
 * Runs one background thread with its own Looper that fetches the gift list, and sends the result
 * to every registered SendGiftView on the main thread. addView creates the view list on first use
 * and queues a fetch message (what 1) on the worker handler. The worker calls
 * GiftRequest.fetchGiftList and then posts either a success message (what 0, with the list in obj)
 * or a failure message (what 3) to the main-thread handler. That handler calls showGifts or
 * showReload on each registered view. init must run before addView, because addView and
 * sendLoadMessage do nothing while the instance is null. reset clears the views and pending
 * main-thread messages, then sends what 2, which ends the worker loop and clears the instance.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.util.Log;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftDataManager
{
    /**
     * Handler bound to the worker thread's Looper. It stays null until the worker thread has run
     * Looper.prepare and created it, so code that runs right after the constructor can still see
     * null.
     */
    private Handler loopHandler;
    /**
     * Single manager, created by init and set back to null on the worker thread when it handles
     * what 2.
     */
    private static GiftDataManager instance;
    /**
     * Runs on the main thread. what 0 delivers loaded gifts and what 3 reports a failure; both
     * walk the views registered at the moment of delivery.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                WukongLog.error("GetEntityDataManager",
                        "handler gift data load success message");
                // obj holds the GiftItem list from notifyGiftsLoaded. Views are read through
                // getGifts at delivery time, so a view added while the fetch was running still
                // gets the result.
                List list = (List) message.obj;
                List list1 = getGifts();
                if (list1 != null) {
                    for (int j = 0; j < list1.size(); j++) {
                        SendGiftView sendgiftview1 = (SendGiftView) list1
                                .get(j);
                        if (sendgiftview1 != null)
                            sendgiftview1.showGifts(list);
                    }

                }
            } else if (message.what == 3) {
                WukongLog.error("GetEntityDataManager",
                        "handler gift data load fail message");
                List list2 = getGifts();
                if (list2 != null) {
                    for (int i = 0; i < list2.size(); i++) {
                        SendGiftView sendgiftview = (SendGiftView) list2
                                .get(i);
                        if (sendgiftview != null)
                            sendgiftview.showReload();
                    }

                }
            }
        }
    };
    private Context context;

    /**
     * Registered SendGiftView instances, created on the first addView. addView checks contains
     * before adding, so a view appears at most once.
     */
    private List gifts;

    /**
     * Starts the worker thread right away. loopHandler is assigned on that thread, so it may still
     * be null when the constructor returns.
     */
    private GiftDataManager()
    {
        loopHandler = null;
        WukongLog.error("GetEntityDataManager", "new GetEntityDataManager");
        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // prepare must come before the no-argument Handler below, which binds to the
                // current thread's Looper.
                Looper.prepare();

                loopHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            WukongLog
                                    .warning("GetEntityDataManager",
                                            "handle MSG_GET_GIFT_DATA");
                            try {
                                WukongLog
                                        .error(
                                                "GetEntityDataManager",
                                                "handler get gift data message");
                                // The network call runs here on the worker thread. A null or empty
                                // list is reported as a failure, the same as an exception.
                                List list = GiftRequest.fetchGiftList(context);
                                if (!WukongUtils.isEmpty(list))
                                    notifyGiftsLoaded(list);
                                else
                                    notifyLoadFailed();
                            } catch (Exception exception) {
                                notifyLoadFailed();
                                WukongLog.error("GetEntityDataManager",
                                        Log.getStackTraceString(exception));
                            }
                        } else if (message.what == 2) {
                            WukongLog.error("GetEntityDataManager",
                                    "handler exit loop message");
                            // Quitting ends Looper.loop so the thread finishes. Clearing instance
                            // lets the next init build a new manager with a new thread.
                            Looper.myLooper().quit();
                            instance = null;
                        }
                    }
                };
                // Blocks this thread, dispatching messages until quit is called.
                Looper.loop();
            }

        })).start();
    }

    /**
     * Steps run in this order: the view list is emptied, pending main-thread messages are dropped,
     * destroy clears the context and any pending fetch, and stopLoop sends the quit message.
     * Exceptions are logged and swallowed.
     */
    public static void reset()
    {
        try {
            if (getGifts() != null) {
                getGifts().clear();
            }
            if (handler != null) {
                // Passing null removes every pending message and runnable on the main handler,
                // including a pending 200 ms retry posted by addView.
                handler.removeCallbacksAndMessages(null);
                handler.removeMessages(1);
                handler.removeMessages(0);
                handler.removeMessages(3);
                if (instance != null)
                    instance.destroy();
                stopLoop(true);
            }
        } catch (Exception exception) {
            WukongLog.error("GetEntityDataManager",
                    Log.getStackTraceString(exception));
        }
    }

    /**
     * Debounces fetch requests (code 1): any pending one is removed and a new one is scheduled
     * 1000 ms later, so several addView calls within a second cause a single fetch. Other codes
     * are sent at once. Without an instance or worker handler, the message is dropped silently.
     */
    public static void sendLoadMessage(int message)
    {
        if (instance != null) {
            Handler loopHandler = instance.loopHandler;
            if (loopHandler != null)
                if (message == 1) {
                    loopHandler.removeMessages(1);
                    WukongLog.warning("GetEntityDataManager",
                            "remove MSG_GET_BALANCE");
                    loopHandler.sendEmptyMessageDelayed(1, 1000L);
                    WukongLog.warning("GetEntityDataManager",
                            "send MSG_GET_BALANCE");
                } else {
                    loopHandler.sendEmptyMessage(message);
                }
        }
    }

    /**
     * Creates the manager only once. Every call replaces the context used by later fetches, so the
     * context from the most recent call is used.
     */
    public static void init(Context context)
    {
        if (instance == null) {
            instance = new GiftDataManager();
        }
        instance.context = context;
    }

    /**
     * If the worker handler is not ready yet, the fetch is retried once after 200 ms on the main
     * handler. If it is still null then, sendLoadMessage drops the request.
     */
    public static synchronized void addView(SendGiftView giftview)
    {
        if (instance != null && handler != null) {
            if (getGifts() == null) {
                instance.gifts = new ArrayList();
            }
            if (giftview != null && !getGifts().contains(giftview)) {
                getGifts().add(giftview);
            }
            if (instance.loopHandler != null)
                sendLoadMessage(1);
            else
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendLoadMessage(1);
                    }
                }, 200L);
        }
    }

    /**
     * Only true sends the quit message; false does nothing.
     */
    public static void stopLoop(boolean isAsync)
    {
        if (isAsync)
            sendLoadMessage(2);
    }

    /**
     * Called on the worker thread. It removes any pending failure message first, so an older
     * failure is not shown after this success.
     */
    private static void notifyGiftsLoaded(List giftlist)
    {
        Message message = handler.obtainMessage(0);
        message.obj = giftlist;
        handler.removeMessages(3);
        handler.sendMessage(message);
    }

    /**
     * Returns null when there is no instance or no view has been added yet.
     */
    private static List getGifts()
    {
        List list = null;
        if (instance != null)
            list = instance.gifts;
        return list;
    }

    private static void notifyLoadFailed()
    {
        handler.sendEmptyMessage(3);
    }

    /**
     * Clears the context and the pending fetch only. The worker thread keeps looping until it
     * receives what 2.
     */
    private void destroy()
    {
        WukongLog.warning("GetEntityDataManager", "destory");
        context = null;
        if (loopHandler != null) {
            loopHandler.removeCallbacks(null);
            loopHandler.removeMessages(1);
        }
    }
}
