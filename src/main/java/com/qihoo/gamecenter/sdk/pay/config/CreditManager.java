/*
 * Runs two asynchronous card flows for credit payment and keeps their outcome in static,
 * process-wide state. getBindCards runs a BindCardsTask and, on success, replaces the cached card
 * list before forwarding the raw result. queryCreditWithRetry runs a CreditPayTask, maps its
 * result code to a status of 0, 1 or 2, retries code 11 a bounded number of times, and may start a
 * background card reload while delivering that status. The cached list and query flag are also
 * written by PayConfig.parseConfig and read through copyBindCards, hasMultipleBindCards and
 * isBindQuerySucc.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.task.CreditPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditPayTask.CreditPayResult;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CreditManager {
    /**
     * Receives the mapped status: 0 for code 0, 1 for unlisted codes, 2 for code 22, a failed
     * request, a non-zero result status or exhausted retries.
     */
    public static interface CreditCallback {
        public void onResult(int status, String statusText, CreditPayResult result);
    }

    public static void getBindCards(final Context activity,
            String token, String seckey, String order, 
            final BaseTask.Callback callback) {
        PayLogger.info("CreditConfig", "@CreditConfig: Get bind cards!");
        new BindCardsTask(activity, new BaseTask.Callback<BindCardsResult>() {

            @Override
            public void onResult(int stateCode, String stateMsg, BindCardsResult result) {
                // A query counts as successful only with state 0, a non-null result and result
                // status 0; the flag is written on every response, so a failure sets it false
                // while the previous cards stay cached.
                boolean bindQuerySucc = (stateCode == 0 && result != null && result.getStatus() == 0);
                if (bindQuerySucc) {
                    setBindCards(result.getCards());
                }
                setBindQuerySucc(bindQuerySucc);
                
                if (callback != null) {
                    callback.onResult(stateCode, stateMsg, result);
                }
            }
            
        }).execute(new String[] { token, seckey, order });
    }

    public static void queryCreditWithRetry(final Context activity,
            final String token, final String seckey, final String order, 
            final CreditCallback callback) {
        // One callback instance serves the first request and every retry, so retryCount and reason
        // persist across them.
        BaseTask.Callback orderTask = new BaseTask.Callback<CreditPayResult>() {
            private int retryCount = 0;
            private String reason = "0";
            
            @Override
            public void onResult(int stateCode, String stateMsg, CreditPayResult result) {
                // Counts every response, the first one included.
                retryCount++;
                PayLogger.info("CreditConfig", "onResult_retryCount" + retryCount);
                if (stateCode == 0 && result != null) {
                    boolean needReload = result.isBindRequired();
                    int code = result.getCode();
                    final String message = result.getMessage();
                    if (result.getStatus() == 0) {
                        handleResultCode(needReload, code, message, result);
                    } else {
                        // A non-zero result status and a failed request both map to status 2 with
                        // no card reload.
                        dealResultCode(false, 2, message, result);
                    }
                } else {
                    dealResultCode(false, 2, stateMsg, result);
                }
            }

            private void dealResultCode(boolean needReload,
                    int status, String message, CreditPayResult result) {
               if (needReload) {
                   // The reload runs in the background with order "pay_reload"; its result only
                   // updates the cached cards and flag, and deliverResult below runs without
                   // waiting for it.
                   new BindCardsTask(activity, new BaseTask.Callback<BindCardsResult>() {
                       @Override
                       public void onResult(int stateCode, String stateMsg, BindCardsResult result) {
                           boolean bindQuerySucc = (stateCode == 0 && result != null && result.getStatus() == 0);
                           if (bindQuerySucc) {
                               setBindCards(result.getCards());
                           }
                           setBindQuerySucc(bindQuerySucc);
                       }
                   }).execute(new String[] { token, seckey, "pay_reload" });
                   deliverResult(status, message, result);
               } else {
                   deliverResult(status, message, result);
               }
            }

            private void deliverResult(int status, String message, CreditPayResult result) {
                if (callback != null) {
                    callback.onResult(status, message, result);
                }
            }
            
            private void handleResultCode(boolean needReload, int code, final String message,
                    final CreditPayResult result) {
                boolean bindCardsReload;
                switch (code) {
                case 0:
                    // && binds tighter than ||, so cards are reloaded when the server asks for it,
                    // or when the config allows multi-card refresh and more than one card is
                    // cached.
                    bindCardsReload = needReload || PayConfig.isShouldRefreshMultiBind() && hasMultipleBindCards();
                    dealResultCode(bindCardsReload, 0, message, result);
                    break;
                case 11:
                    // Trace for repeated code 11: responses 1 to 3 retry with reason "0", response
                    // 4 sets reason "1" and retries, response 5 delivers status 2, so at most five
                    // requests are made.
                    if (retryCount < 5) {
                        if (retryCount == 4) {
                            reason = "1";
                        }
                        payFail(reason);
                    } else { // 重试4次都失败
                        dealResultCode(false, 2, message, result);
                    }
                    break;
                case 22:
                    // Code 22 fails with status 2 but still honours the server's reload request.
                    dealResultCode(needReload, 2, message, result);
                    break;
                default:
                    dealResultCode(needReload, 1, message, result);
                    break;
                }
            }

            private void payFail(String reason) {
                // Passing this callback sends the retry's result back into the same onResult,
                // which keeps the counter going.
                new CreditPayTask(activity, this).execute(new String[] { token, seckey, reason });
            }
        };
        
        // The first request carries reason "0".
        new CreditPayTask(activity, orderTask).execute(new String[] { token, seckey, "0" });
    }

    
    /**
     * These fields are shared by all callers and persist across payments until reset() or a new
     * query overwrites them.
     */
    private static boolean bindQuerySucc = false;
    private static boolean bindCardsFlag = false; // 默认不选中
    /**
     * The list object itself is the lock used by setBindCards and copyBindCards.
     */
    private static LinkedList bindCards = new LinkedList();
    
    /**
     * 获取绑卡结果后调用该方法设置值
     */
    public static void setBindCards(List cards) {
        synchronized (bindCards) {
            // Clearing and refilling under one lock means a concurrent copy sees either the old
            // list or the new one; null input just empties it.
            bindCards.clear();
            if (cards != null) {
                bindCards.addAll(cards);
            }
        }
    }

    /**
     * 重置标记
     */
    public static void reset() {
        bindQuerySucc = false;
        bindCards.clear();
    }

    /**
     * 是否绑卡查询成功
     */
    public static void setBindQuerySucc(boolean flag) {
        bindQuerySucc = flag;
    }

    /**
     * 是否绑卡查询成功
     */
    public static boolean isBindQuerySucc() {
        return bindQuerySucc;
    }
    
    /**
     * 复制绑卡数据
     */
    public static ArrayList copyBindCards() {
        // Returns a fresh ArrayList so callers can iterate or change it without touching the
        // shared list.
        ArrayList cards = new ArrayList();
        synchronized (bindCards) {
            Iterator iter = bindCards.iterator();
            while (iter.hasNext()) {
                cards.add(iter.next());
            }
        }
        return cards;
    }
    
    /**
     * 该接口判断多卡
     */
    public static boolean hasMultipleBindCards() {
        // True only for two or more cached cards; an empty or single-card list gives false.
        return bindCards.size() > 1;
    }

    public static void setBindCardsFlag(boolean flag) {
        // Neither query flow reads or writes this flag; it starts false.
        bindCardsFlag = flag;
    }

    public static boolean isBindCardsFlag() {
        return bindCardsFlag;
    }
}
