/*
 * Delivers request lifecycle events (start, success, failure, retry, cancel, finish, progress and
 * custom messages) to overridable callbacks. Each send method packs its arguments into a Message
 * whose obj is an Object array. In synchronous mode the message is dispatched at once on the
 * calling thread. In async mode it goes to a Handler created on the main thread, so callbacks run
 * there. Subclasses turn the HttpEntity into a result in processResponse, using the getEntity
 * helpers, which decode with the charset given at construction.
 */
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

	/**
	 * Holds its owner weakly so queued messages do not keep the response handler alive; if the
	 * owner has been collected, the message is silently dropped.
	 */
	private static class MessageHandler extends Handler {

		private WeakReference ownerRef;

		MessageHandler(BaseResponseHandler owner) {
			ownerRef = new WeakReference(owner);
		}

		@Override
		public void handleMessage(Message message) {
			BaseResponseHandler owner = (BaseResponseHandler) ownerRef
					.get();
			if (owner != null)
				owner.handleMessage(message);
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
	/**
	 * Shared by upload and download progress, so the one-second throttle covers both streams
	 * together rather than each separately.
	 */
	private long mLastNotifyTime;

	private String mCharset;

	public BaseResponseHandler() {
		this("UTF-8");
	}

	public BaseResponseHandler(String charset) {
		if (TextUtils.isEmpty(charset))
			mCharset = "UTF-8";
		else
			mCharset = charset;
	}

	/**
	 * args[] layout must match the matching send method, e.g. MSG_CODE_RETRY expects {Integer
	 * retry, Exception}. A mismatch surfaces as a ClassCastException at dispatch time.
	 */
	private void handleMessage(Message message) {
		Object args[] = (Object[]) message.obj;
		switch (message.what) {
		default:
			break;

		case MSG_CODE_START:
			onStart();
			break;

		case MSG_CODE_SUCCESS:
			onSuccess((Header[]) args[0], args[1]);
			break;

		case MSG_CODE_FAILED:
			onFailed(((Integer) args[0]).intValue());
			break;

		case MSG_CODE_FINISH:
			onFinish();
			break;

		case MSG_CODE_RETRY:
			onRetry(((Integer) args[0]).intValue(), (Exception) args[1]);
			break;

		case MSG_CODE_CANCEL:
			onCancel();
			break;

		case MSG_CODE_UP_P:
			onUploadProgress(((Integer) args[0]).intValue(),
					((Integer) args[1]).intValue());
			break;

		case MSG_CODE_DOWN_P:
			onDownloadProgress(((Integer) args[0]).intValue(),
					((Integer) args[1]).intValue());
			break;

		case MSG_CODE_CUSTOM:
			onMessageRecieve((Message) args[0]);
			break;
		}
	}

	/**
	 * Async messages are bound to the main-thread handler so sendMessage can route them; sync
	 * messages need no target because they are handled directly.
	 */
	private Message obtainMessage(int what, Object... args) {
		Message message;
		if (mIsAsyncRequest)
			message = Message.obtain(mUISyncHandler);
		else
			message = new Message();
		message.what = what;
		message.obj = args;
		return message;
	}

	/**
	 * In async mode, nothing is sent once the current thread is interrupted, so a worker that has
	 * been interrupted stops emitting callbacks.
	 */
	private void postMessage(Message message) {
		if (!mIsAsyncRequest) {
			handleMessage(message);
			return;
		}
		if (!Thread.currentThread().isInterrupted()
				&& Thread.currentThread().isAlive())
			mUISyncHandler.sendMessage(message);
	}

	/**
	 * Reads in 512-byte chunks. The for-loop's update step reports download progress after every
	 * successful read, and a read of zero or -1 ends the loop. Checked IOExceptions escape
	 * unwrapped via rethrow.
	 */
	protected final byte[] getEntityByteArray(HttpEntity entity) {
		try {
			byte buffer[] = new byte[512];
			int count = 0;
			// An unknown length (-1) makes every progress call return early, so no download
			// progress is reported in that case.
			int total = (int) entity.getContentLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (InputStream in = entity.getContent(); true; sendResponseProgressMessage(
					count, total)) {
				int read = in.read(buffer);
				if (read <= 0)
					break;
				out.write(buffer, 0, read);
				count += read;
			}

			return out.toByteArray();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	protected final JSONArray getEntityJSONArray(HttpEntity entity)
			throws JSONException {
		return new JSONArray(getEntityString(entity));
	}

	/**
	 * Unlike getEntityJSONArray, a parse failure here is logged and returns null instead of
	 * throwing.
	 */
	protected final JSONObject getEntityJSONObject(HttpEntity entity) {
		JSONObject json;
		String content = getEntityString(entity);
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			FrameworkLog.d(TAG, (new StringBuilder("wrong json format : "))
					.append(content).toString());
			json = null;
		}

		return json;
	}

	protected final String getEntityString(HttpEntity entity) {
		try {
			return EntityUtils.toString(entity, mCharset);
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

	public abstract void onSuccess(Header headers[], Object obj);

	public void onUploadProgress(int i, int j) {
	}

	@Override
	public abstract Object processResponse(Header headers[],
			HttpEntity entity);

	@Override
	public final void sendCancelMessage() {
		postMessage(obtainMessage(MSG_CODE_CANCEL));
	}

	@Override
	public void sendFailedMessage(int errorCode) {
		postMessage(obtainMessage(MSG_CODE_FAILED, new Object[] { Integer.valueOf(errorCode) }));
	}

	@Override
	public final void sendFinishMessage() {
		postMessage(obtainMessage(MSG_CODE_FINISH));
	}

	protected final void sendMessage(Message message) {
		postMessage(obtainMessage(MSG_CODE_CUSTOM, new Object[] { message }));
	}

	/**
	 * Skipped when the total is unknown (total <= 0). Otherwise at most one update per second gets
	 * through: with a call at 0 ms that passes, a call at 400 ms is dropped, and the next one at
	 * or after 1000 ms is sent.
	 */
	@Override
	public final void sendRequestProgressMessage(int count, int total) {
		if (total <= 0 || count < 0)
			return;
		if (System.currentTimeMillis() - mLastNotifyTime >= 1000L) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(
					MSG_CODE_UP_P,
					new Object[] { Integer.valueOf(count), Integer.valueOf(total) }));
		}
	}

	@Override
	public final void sendResponseProgressMessage(int count, int total) {
		if (total <= 0 || count < 0)
			return;
		if (System.currentTimeMillis() - mLastNotifyTime >= 1000L) {
			mLastNotifyTime = System.currentTimeMillis();
			postMessage(obtainMessage(
					MSG_CODE_DOWN_P,
					new Object[] { Integer.valueOf(count), Integer.valueOf(total) }));
		}
	}

	@Override
	public final void sendRetryMessage(int retry, Exception exception) {
		postMessage(obtainMessage(MSG_CODE_RETRY, new Object[] { Integer.valueOf(retry),
				exception }));
	}

	/**
	 * Like postMessage, a runnable runs inline in sync mode and is posted to the main thread in
	 * async mode.
	 */
	protected final void sendRunnable(Runnable runnable) {
		if (!mIsAsyncRequest)
			runnable.run();
		else if (!Thread.currentThread().isInterrupted()
				&& Thread.currentThread().isAlive())
			mUISyncHandler.post(runnable);
	}

	@Override
	public final void sendStartMessage() {
		postMessage(obtainMessage(MSG_CODE_START));
	}

	@Override
	public void sendSuccessMessage(Header headers[], Object result) {
		postMessage(obtainMessage(MSG_CODE_SUCCESS, new Object[] { headers, result }));
	}

	/**
	 * Must be called on the main thread when isAsync is true: Looper.myLooper() is null on a plain
	 * worker thread, and the no-argument Handler binds to the current looper, which is what makes
	 * callbacks run on the main thread.
	 */
	void setIsAsyncRequest(boolean isAsync) {
		boolean isMainThread = Looper.myLooper() != null
				&& Looper.getMainLooper() == Looper.myLooper();
		if (!isMainThread && isAsync) {
			FrameworkLog
					.e(TAG,
							"can not handle the asyncrequest which is not create from mainthread !");
			throw new UnsupportedOperationException(
					"can not handle the asyncrequest which is not create from mainthread !");
		}
		if (isAsync)
			mUISyncHandler = new MessageHandler(this);
		mIsAsyncRequest = isAsync;
	}

	/**
	 * Generic cast trick that throws any Throwable, checked or not, without wrapping or declaring
	 * it. The RuntimeException return type only lets callers write "throw rethrow(e)" so the
	 * compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}
}
