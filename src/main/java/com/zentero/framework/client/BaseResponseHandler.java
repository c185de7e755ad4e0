package com.zentero.framework.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zentero.framework.FrameworkLog;

public abstract class BaseResponseHandler implements ResponseSender {

	private static class MessageHandler extends Handler {

		private WeakReference ownerRef;

		MessageHandler(BaseResponseHandler baseresponsehandler) {
			ownerRef = new WeakReference(baseresponsehandler);
		}

		@Override
		public void handleMessage(Message message) {
			BaseResponseHandler baseresponsehandler = (BaseResponseHandler) ownerRef
					.get();
			if (baseresponsehandler != null)
				baseresponsehandler.handleMessage(message);
		}
	}

	private static final String TAG = "BaseResponseHandler";
	private static final int NOTIFY_INTERVAL = 1000;
	private static final int MSG_CODE_START = 100;
	private static final int MSG_CODE_SUCCESS = 101;
	private static final int MSG_CODE_FAILED = 102;
	private static final int MSG_CODE_FINISH = 103;
	private static final int MSG_CODE_RETRY = 104;
	private static final int MSG_CODE_CANCEL = 105;
	private static final int MSG_CODE_UP_P = 106;
	private static final int MSG_CODE_DOWN_P = 107;
	private static final int MSG_CODE_CUSTOM = 108;
	private boolean mIsAsyncRequest;
	private MessageHandler mUISyncHandler;
	private long mLastNotifyTime;

	private String mCharset;

	public BaseResponseHandler() {
		this("UTF-8");
	}

	public BaseResponseHandler(String s) {
		if (TextUtils.isEmpty(s))
			mCharset = "UTF-8";
		else
			mCharset = s;
	}

	private void handleMessage(Message message) {
		Object aobj[] = (Object[]) message.obj;
		switch (message.what) {
		default:
			break;

		case 100: // 'd'
			onStart();
			break;

		case 101: // 'e'
			onSuccess((Header[]) aobj[0], aobj[1]);
			break;

		case 102: // 'f'
			onFailed(((Integer) aobj[0]).intValue());
			break;

		case 103: // 'g'
			onFinish();
			break;

		case 104: // 'h'
			onRetry(((Integer) aobj[0]).intValue(), (Exception) aobj[1]);
			break;

		case 105: // 'i'
			onCancel();
			break;

		case 106: // 'j'
			onUploadProgress(((Integer) aobj[0]).intValue(),
					((Integer) aobj[1]).intValue());
			break;

		case 107: // 'k'
			onDownloadProgress(((Integer) aobj[0]).intValue(),
					((Integer) aobj[1]).intValue());
			break;

		case 108: // 'l'
			onMessageRecieve((Message) aobj[0]);
			break;
		}
	}

	private Message obtainMessage(int i, Object... aobj) {
		Message message;
		if (mIsAsyncRequest)
			message = Message.obtain(mUISyncHandler);
		else
			message = new Message();
		message.what = i;
		message.obj = aobj;
		return message;
	}

	private void postMessage(Message message) {
		if (!mIsAsyncRequest) {
			handleMessage(message);
			return;
		}
		if (!Thread.currentThread().isInterrupted()
				&& Thread.currentThread().isAlive())
			mUISyncHandler.sendMessage(message);
	}

	protected final byte[] getEntityByteArray(HttpEntity httpentity) {
		try {
			byte abyte0[] = new byte[512];
			int i = 0;
			int j = (int) httpentity.getContentLength();
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			for (InputStream inputstream = httpentity.getContent(); true; sendResponseProgressMessage(
					i, j)) {
				int k = inputstream.read(abyte0);
				if (k <= 0)
					break;
				bytearrayoutputstream.write(abyte0, 0, k);
				i += k;
			}

			return bytearrayoutputstream.toByteArray();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	protected final JSONArray getEntityJSONArray(HttpEntity httpentity)
			throws JSONException {
		return new JSONArray(getEntityString(httpentity));
	}

	protected final JSONObject getEntityJSONObject(HttpEntity httpentity) {
		JSONObject jsonobject;
		String s = getEntityString(httpentity);
		try {
			jsonobject = new JSONObject(s);
		} catch (JSONException jsonexception) {
			FrameworkLog.d(TAG, (new StringBuilder("wrong json format : "))
					.append(s).toString());
			jsonobject = null;
		}

		return jsonobject;
	}

	protected final String getEntityString(HttpEntity httpentity) {
		try {
			return EntityUtils.toString(httpentity, mCharset);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	public void onCancel() {
	}

	public void onDownloadProgress(int i, int j) {
	}

	public abstract void onFailed(int i);

	public void onFinish() {
	}

	public void onMessageRecieve(Message message) {
	}

	public void onRetry(int i, Exception exception) {
	}

	public void onStart() {
	}

	public abstract void onSuccess(Header aheader[], Object obj);

	public void onUploadProgress(int i, int j) {
	}

	@Override
	public abstract Object processResponse(Header aheader[],
			HttpEntity httpentity);

	@Override
	public final void sendCancelMessage() {
		postMessage(obtainMessage(105));
	}

	@Override
	public void sendFailedMessage(int i) {
		postMessage(obtainMessage(102, new Object[] { Integer.valueOf(i) }));
	}

	@Override
	public final void sendFinishMessage() {
		postMessage(obtainMessage(103));
	}

	protected final void sendMessage(Message message) {
		postMessage(obtainMessage(108, new Object[] { message }));
	}

	@Override
	public final void sendRequestProgressMessage(int i, int j) {
		if (j <= 0 || i < 0)
			return;
		if (System.currentTimeMillis() - mLastNotifyTime >= 1000L) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(
					106,
					new Object[] { Integer.valueOf(i), Integer.valueOf(j) }));
		}
	}

	@Override
	public final void sendResponseProgressMessage(int i, int j) {
		if (j <= 0 || i < 0)
			return;
		if (System.currentTimeMillis() - mLastNotifyTime >= 1000L) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(
					107,
					new Object[] { Integer.valueOf(i), Integer.valueOf(j) }));
		}
	}

	@Override
	public final void sendRetryMessage(int i, Exception exception) {
		postMessage(obtainMessage(104, new Object[] { Integer.valueOf(i),
				exception }));
	}

	protected final void sendRunnable(Runnable runnable) {
		if (!mIsAsyncRequest)
			runnable.run();
		else if (!Thread.currentThread().isInterrupted()
				&& Thread.currentThread().isAlive())
			mUISyncHandler.post(runnable);
	}

	@Override
	public final void sendStartMessage() {
		postMessage(obtainMessage(100));
	}

	@Override
	public void sendSuccessMessage(Header aheader[], Object obj) {
		postMessage(obtainMessage(101, new Object[] { aheader, obj }));
	}

	void setIsAsyncRequest(boolean flag) {
		boolean isMainThread = Looper.myLooper() != null
				&& Looper.getMainLooper() == Looper.myLooper();
		if (!isMainThread && flag) {
			FrameworkLog
					.e(TAG,
							"can not handle the asyncrequest which is not create from mainthread !");
			throw new UnsupportedOperationException(
					"can not handle the asyncrequest which is not create from mainthread !");
		}
		if (flag)
			mUISyncHandler = new MessageHandler(this);
		mIsAsyncRequest = flag;
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}
}
