/*
 * Loads one page of live videos over HTTP and turns the reply into a VideoListResult of VideoInfo
 * entries. fetchVideoList picks a URL, does a blocking GET through SdkSettings and hands the
 * parsed JSON to VideoListResult.parseJson. fetchVideoListAsync runs that on a new thread and
 * delivers the result on the main looper. Failures are logged and leave the result in a failed
 * state, so callers check isSuccess rather than catching exceptions.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFetcher {

	public static interface OnVideoListListener {
		void onResult(VideoListResult result);
	}

	private static final String[][] sampleStreams = {
			{ "", "" },
			{ "Apple Test", "https://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8" },
			{ "", "" },
			{ "", "http://haimentv.2500city.com/livetv/Livestream1/index.m3u8" },
			{ "", "http://haimentv.2500city.com/livetv/Livestream2/index.m3u8" },
			{ "", "http://haimentv.2500city.com/livetv/Livestream3/index.m3u8" },
			{ "", "http://haimentv.2500city.com/livetv/Livestream5/index.m3u8" },
	};

	private static final String[] emptyStrings = new String[] { "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Starts as a failure (errorCode -1, success false, category and videos null), and only
	 * parseJson changes it. A result that never reached parsing therefore reads as failed, with a
	 * null errorMsg.
	 */
	public static class VideoListResult {
		private int errorCode;
		private String errorMsg;
		private String category;

		private boolean success;
		private ArrayList videos;
		private boolean hasMore = false;

		public VideoListResult() {
			this.errorCode = -1;
			this.errorMsg = null;
			this.success = false;

			this.category = null;
			this.videos = null;
		}

		/**
		 * The outer error_code and error_msg are read first but are overwritten by the errno and
		 * errmsg inside content, so the inner values win. A missing content object throws and
		 * lands in the catch below.
		 */
		private void parseJson(JSONObject json) {
			try {
				errorCode = json.optInt("error_code", -1);
				errorMsg = json.optString("error_msg", "");

				JSONObject content = json.getJSONObject("content");

				errorCode = content.optInt("errno", -1);
				errorMsg = content.optString("errmsg", "");

				if (errorCode == 0) {
					success = true;
					JSONObject data = content.getJSONObject("data");
					JSONObject typeJson = data.optJSONObject("type");
					if (typeJson != null) {
						category = typeJson.optString("cname", "");
					}
					// has_more defaults to "1", so an absent key means more pages. Any other
					// value, such as "0", leaves hasMore false.
					String dataHasMore = data.optString("has_more", "1");
					if (dataHasMore.compareToIgnoreCase("1") == 0) {
						hasMore = true;
					}

					JSONArray videoArray = data.getJSONArray("items");
					videos = new ArrayList();

					int count = videoArray.length();
					// An empty items array forces hasMore false even when the server sent "1",
					// which stops further paging.
					if (count <= 0) {
						hasMore = false;
					}
					for (int i = 0; i < count; ++i) {
						JSONObject videoJson = videoArray.getJSONObject(i);
						VideoInfo video = new VideoInfo();

						video.parseJson(videoJson);

						videos.add(video);
					}
					WukongLog.info("VideoListFetchTask" , "hasMore:" + hasMore);
				}
			} catch (Throwable e) {
				WukongLog.error("VideoListFetchTask", "fromJSON error: ", e);
				errorCode = -1;
				errorMsg = e.getLocalizedMessage() + "";
				success = false;
			}
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getCategory() {
			return category;
		}

		public ArrayList getVideos() {
			return videos;
		}
		
		public boolean hasMore() {
			return hasMore;
		}
	}

	public static VideoListResult fetchVideoList(Context context, int pageId, int pageSize, String category, String keyword) {

		VideoListResult result = new VideoListResult();

		try {
			String url;
			// The "hot" match ignores case; any other value, null included, goes to the
			// per-category URL. pageId and pageSize are passed as decimal strings, and the extra
			// argument is always an empty string.
			if ("hot".equalsIgnoreCase(category)) {
				url = WukongUrls.getLiveListUrl(context, pageId + "", pageSize + "", "", keyword);
			} else {
				url = WukongUrls.getLiveListByCateUrl(context, pageId + "", pageSize + "", "", keyword, category);
			}

			WukongLog.info("VideoListFetchTask", "url: ", url);

			String res = SdkSettings.getInstance(context).httpGet(url);

			WukongLog.info("VideoListFetchTask", "res: ", res);

			// A body that isn't valid JSON throws here and is caught below, which returns the
			// untouched default result.
			JSONObject json = new JSONObject(res);

			result.parseJson(json);
		} catch (Throwable e) {
			WukongLog.error("VideoListFetchTask", "fetchVideoList error: ", e);
		}

		return result;
	}

	/**
	 * Starts a fresh thread on each call, with no way to cancel it. The Handler is bound to the
	 * main looper, so this method may be called from any thread and the listener runs on the main
	 * thread. A null listener means the result is dropped.
	 */
	public static void fetchVideoListAsync(final Context context, final int pageId, final int pageSize, final String category, final String keyword, final OnVideoListListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				final VideoListResult result = fetchVideoList(context, pageId, pageSize, category, keyword);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onResult(result);
						}
					}
				});
			}
		}).start();
	}

}
