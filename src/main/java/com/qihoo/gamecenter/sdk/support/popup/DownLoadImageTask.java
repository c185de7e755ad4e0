/*
 * Downloads one image in the background and logs the returned message on the UI thread. params[0]
 * is the URL and params[1] the save path, both read through AppInfoUtils.getStringAt and handed to
 * HttpExecutor.downloadFile; nothing is reported back to the caller.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public final class DownLoadImageTask extends AsyncTask<String, Void, String> {
	
	private HttpExecutor imageLoader;

	public DownLoadImageTask(Context c){
		imageLoader = HttpExecutor.create(c);
	}

	protected String downloadImage(String... params) {
		String imageUrl = AppInfoUtils.getStringAt(0, params);
		String savePath = AppInfoUtils.getStringAt(1, params);
		String errMsg = "";
		
		// A missing URL or path returns a fixed message without calling the executor, and that
		// message is what onPostExecute logs.
		if(TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(savePath)){
			errMsg = "Url or savePath is null";
			return errMsg;
		}else{
			errMsg = imageLoader.downloadFile(imageUrl, savePath);
		}
		return errMsg;
	}

	protected void logResult(String result) {
		Logger.info("GCDownLoadImageTask", result);
	}
	
	@Override
	protected String doInBackground(String... params) {
		return downloadImage(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		logResult(result);
	}
}
