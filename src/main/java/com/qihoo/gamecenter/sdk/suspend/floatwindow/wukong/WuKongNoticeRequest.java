/*
 * Fetches a JSON notice list on a worker thread, parses it into one WuKongNotice and passes it to
 * the callback through a Handler on the caller's thread. parse reads "errno" and, when it is 0,
 * walks data.notice, overwriting a single object with each item until one is effective. The result
 * is therefore the first effective item or, failing that, the last item read. The notice answers
 * two time checks at minute precision, isEffective and isInPeriod, and both query FloatSettings on
 * every call, so marking an id shown turns both false.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.wukong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.HongbaoInfoFetcher;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悟空活动信息请求
 */
public class WuKongNoticeRequest {

    /**
     * errorCode and noticeId start at -1, so a notice for which no item was parsed keeps id -1.
     */
    public static class WuKongNotice {
        public int errorCode;      // 错误代码
        public int noticeId;       // 派发ID
        public String imageUrl;         // 图片网址
        public String startTimeText;    // 有效时间（起始）
        public String endTimeText;      // 有效时间（截止）
        public Date startTime;          // 有效时间（起始）
        public Date endTime;            // 有效时间（截止）

        public WuKongNotice() {
            errorCode = -1;
            noticeId = -1;
        }

        /**
         * 解析悟空活动信息
         *
         * @param context 上下文
         * @param jsonStr 返回的JSON文本
         * @return 解析结果，解析失败时为null
         */
        @SuppressLint("SimpleDateFormat")
        public static WuKongNotice parse(Context context, String jsonStr) {
            // parse returns null only for a null context, empty text, or an exception; a non-zero
            // errno still produces a notice, with that error code and id -1.
            WuKongNotice info = null;

            if (context != null && !TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    WuKongNotice parsed = new WuKongNotice();
                    // A missing or non-numeric "errno" becomes -1.
                    parsed.errorCode = jsonObj.optInt("errno", -1);
                    if (parsed.errorCode == 0) {
                        // org.json's getJSONObject and getJSONArray throw when the key is missing,
                        // so an absent "data" or "notice" ends in the catch below and parse
                        // returns null.
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (dataObj == null)
                            return info;

                        JSONArray noticeArray = dataObj.getJSONArray("notice");
                        if (noticeArray != null) {
                            // 遍历每个活动的展示信息
                            int iCount = noticeArray.length();
                            // Every item writes into the same parsed object, so fields from
                            // earlier items are overwritten.
                            for (int i = 0; i < iCount; ++i) {
                                // 获取单个活动项
                                JSONObject noticeObject = noticeArray.getJSONObject(i);
                                if (noticeObject != null) {
                                    // 获取数据
                                    parsed.noticeId = noticeObject.optInt("id");
                                    parsed.imageUrl = noticeObject.optString("img");
                                    parsed.startTimeText = noticeObject.optString("stime");
                                    parsed.endTimeText = noticeObject.optString("etime");

                                    // 把时间字符串解析成日期
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    parsed.startTime = simpleDateFormat.parse(parsed.startTimeText);
                                    parsed.endTime = simpleDateFormat.parse(parsed.endTimeText);

                                    // 查找第一个有效活动
                                    if (parsed.isEffective(context)) {
                                        // When no item is effective, the loop ends holding the
                                        // last item, and the manager's later isEffective check
                                        // stops it.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    info = parsed;
                } catch (Throwable t) {
                    Logger.error("WuKongInfoRequest", "parse error",
                            t.getLocalizedMessage());
                }
            }

            return info;
        }

        /**
         * 比较日期（精确到分钟）
         *
         * @param date1 日期1
         * @param date2 日期2
         * @return date1 == date2 ? 0 : (date1 > date2 ? 1 : -1)
         */
        protected int compareDays(Date date1, Date date2) {
            // If either date is null the result stays 0, counted as equal, so a null endTime
            // passes the ">= 0" checks in isEffective and isInPeriod.
            int cResult = 0;

            if (date1 != null && date2 != null) {
                // 去掉秒和毫秒
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar1.setTime(date1);
                // Seconds and milliseconds are dropped, so an end of 10:30:59 and a now of
                // 10:30:05 both become 10:30:00 and compare as 0; the notice stays valid through
                // its whole end minute.
                calendar1.set(Calendar.SECOND, 0);
                calendar1.set(Calendar.MILLISECOND, 0);
                long value1 = calendar1.getTimeInMillis();

                calendar2.setTime(date2);
                calendar2.set(Calendar.SECOND, 0);
                calendar2.set(Calendar.MILLISECOND, 0);
                long value2 = calendar2.getTimeInMillis();

                if (value1 == value2)
                    cResult = 0;
                else
                    cResult = (value1 > value2) ? 1 : -1;
            }

            return cResult;
        }

        /**
         * 格式化日期成字符串
         *
         * @param date 日期
         * @return 格式化后的字符串，例如 2016-09-05 15:30:30:123
         */
        @SuppressLint("DefaultLocale")
        protected String formatDate(Date date) {
            String result = "";

            if (date == null) {
                result = "";
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the + 1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                int millisecond = calendar.get(Calendar.MILLISECOND);

                // Each field is zero-padded, so hour 9, minute 5, second 7 and 42 ms print as
                // "09:05:07:042".
                result = String.format("%04d-%02d-%02d %02d:%02d:%02d:%03d",
                        year, month, day, hour, minute, second, millisecond);
            }

            return result;
        }

        /**
         * 打印日志
         * @param context 上下文
         */
        public void log(Context context) {
            if (context != null) {
                Date nowTime = new Date(System.currentTimeMillis());
                String logText = "now=" + formatDate(nowTime) + "\n";
                // The value labelled "clicked" is the shown flag that clickListener sets.
                logText += "id=" + noticeId + ", img=" + imageUrl + ", stime=" + formatDate(startTime) + ", etime=" + formatDate(endTime) + ", clicked=" + FloatSettings.isWukongIdShown(context, noticeId);

                Logger.debug("WuKongInfoRequest", logText);
            }
        }

        /**
         * 活动是否有效
         * @param context 上下文
         * @return true = 活动未过期且从未显示过
         */
        public boolean isEffective(Context context) {
            boolean isOK = false;
            if (context != null) {
                // Logging happens on every call, including each 30-second timer tick.
                log(context);

                Date nowTime = new Date(System.currentTimeMillis());

                // Nothing here compares the start time with now, so a notice that has not started
                // yet is still effective; the manager keeps polling until isInPeriod also holds.
                if (compareDays(endTime, startTime) >= 0 // 截止时间 >= 起始时间
                        && compareDays(endTime, nowTime) >= 0    // 截止时间 >= 当前时间
                        && !FloatSettings.isWukongIdShown(context, noticeId)) // 从未显示过
                {
                    isOK = true;
                }
            }
            return isOK;
        }

        /**
         * 活动是否在时间段内
         * @param context 上下文
         * @return true = 目前在有效期内
         */
        public boolean isInPeriod(Context context) {
            boolean isOK = false;
            if (context != null) {
                Date nowTime = new Date(System.currentTimeMillis());

                // The same checks as isEffective, plus start not after now, so true only between
                // start and end inclusive at minute precision.
                if (compareDays(startTime, nowTime) <= 0 // 起始时间 <= 当前时间
                        && compareDays(endTime, nowTime) >= 0    // 截止时间 >= 当前时间
                        && !FloatSettings.isWukongIdShown(context, noticeId)) // 从未显示过
                {
                    isOK = true;
                }
            }
            return isOK;
        }
    }

    // 请求回调
    public interface NoticeCallback {
        public void onResult(WuKongNotice result);
    }

    /**
     * 发起请求
     *
     * @param context  上下文
     * @param callback 回调对象
     * @return true=发起成功
     */
    public static boolean fetch(final Context context, final NoticeCallback callback) {
        boolean isOK = false;

        // 检查上下文
        if (context == null) {
            isOK = false;
        } else {
            // The Handler binds to the caller's Looper, so the callback runs on the calling thread
            // and that thread needs a Looper.
            final Handler handler = new Handler();

            // 发起请求工作线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 同步获取活动信息
                    String jsonText = HongbaoInfoFetcher.fetchInfos(context, "https://service.hongbao.example/10/popup/wukongnotice?");

                    // 解析活动信息
                    final WuKongNotice notices = WuKongNotice.parse(context, jsonText);

                    // 回到UI线程提交界面
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 回调活动信息
                            if (callback != null) {
                                // The callback is invoked even when notices is null, so
                                // implementations must handle a null result.
                                callback.onResult(notices);
                            }
                        }
                    });
                }
            }).start();

            // true only means that the worker thread was started; the outcome of the request
            // arrives through the callback.
            isOK = true;
        }

        return isOK;
    }
}
