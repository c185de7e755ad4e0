/*
 * Base for network diagnostics: it runs a subclass's doDiagnose on a background thread and reports
 * through a listener and an optional output stream. start3 saves the context and listener and
 * starts the thread. When doDiagnose returns, postResult posts onResult to the main looper and
 * marks the shared ThreadSync finished, which stop waits on. While the task runs, subclasses call
 * publishMessage to send progress text to the listener, the stream or both. They may use
 * runCommand to run an external command and capture its output and exit code, and isNetAvailable
 * and isWifiNetwork to check connectivity.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.ThreadSync;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 网络探测任务基类。
 */
public abstract class NetDiagnosticTask {

    protected static int CALLBACK_FLAG = 1;
    protected static int STREAM_FLAG = 2;
    /**
     * The flag values are bits: CALLBACK_FLAG is 1 and STREAM_FLAG is 2, so ALL_FLAGS is 3 and
     * sends to both targets.
     */
    protected static int ALL_FLAGS = (CALLBACK_FLAG | STREAM_FLAG);
    //结果回调
    private Listener listener;
    /**
     * Set by start3. If the connectivity helpers run before that, they hit null and return false
     * through their catch blocks.
     */
    private Context context;
    private OutputStream outputStream;//输出流
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * publishes them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ThreadSync taskControl = new ThreadSync();//线程同步
    private int exitCode = -1;//最近一次runCommand的退出码，-1表示未能执行

    /**
     * 开始任务。任务开始后将会通过listener回传到应用代码。
     *
     * @param context  Context
     * @param listener 监听器
     */
    public final NetDiagnosticTask start3(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // doDiagnose must return a non-null result and must not throw. Otherwise the thread ends
        // before postResult, no onResult is posted, and the task is never marked finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result = doDiagnose();//执行诊断
                // The result message travels as the single element of postResult's varargs.
                postResult(result.success, result.message);
            }
        }).start();
        return this;
    }

    /**
     * 执行实际的网络探测。
     *
     * @return 探测结果
     */
    protected abstract TaskResult doDiagnose();

    /**
     * 停止等待。
     */
    public final void stop() {
        synchronized (taskControl) {//检查与标记之间任务不能结束，否则会一直等待
            if (!taskControl.isFinished()) {
                // stop does not interrupt doDiagnose. It only blocks the caller on the shared
                // ThreadSync, which the worker marks finished in postResult.
                taskControl.markBusy();
                taskControl.waitUntilIdle();//等待状态
            }
        }
    }

    /**
     * 设置探测过程中的输出流。
     *
     * @param os 输出流
     * @return 返回一个NetDiagnosticTask
     */
    public final NetDiagnosticTask setOutputStream(OutputStream os) {
        // May be set before or after start3; any write made while it is null is dropped.
        outputStream = os;
        return this;
    }

    /**
     * Reflects only the latest runCommand call on this task.
     */
    protected final int getExitCode() {
        return exitCode;
    }

    protected final Context getContext() {
        return context;
    }

    protected final String runCommand(String command) {
        Logger.debug("NetDiagnosicTask", "runCommand: ", command);
        Process process = null;
        String message = null;
        // Reset first, so a failure in exec or waitFor leaves -1 rather than the previous run's
        // code.
        exitCode = -1;
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it directly, with no
            // shell to handle pipes or quoting.
            process = Runtime.getRuntime().exec(command);
            // Blocks the calling thread until the process exits; its output is read only
            // afterwards.
            int status = process.waitFor();
            exitCode = status;
            Logger.debug("NetDiagnosicTask", "exit code: ", status);
            StringBuilder sb = new StringBuilder();
            String outText = readStream(process.getInputStream());
            sb.append("输出：\n").append(outText).append("\n");
            sb.append("退出码: ").append(status).append("\n");
            // stderr is read after stdout, and readStream trims both.
            String errText = readStream(process.getErrorStream());
            sb.append("错误信息：\n").append(errText).append("\n");
            message = sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the message holds the stack trace instead of command output.
            message = stackTraceToString(e);
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e) {
                }
            }
        }
        // stackTraceToString can return null, and this fallback text covers that case.
        return TextUtils.isEmpty(message) ? "未能获取到命令输出结果。" : message;
    }

    /**
     * 网络探测过程中的文本输出。
     *
     * @param flags  输出目标，CALLBACK_FLAG 和/或 STREAM_FLAG
     * @param logtag 消息前缀标签
     * @param objs   消息内容
     */
    protected final void publishMessage(int flags, String logtag, Object... objs) {
        // Zero flags publish nothing.
        if (flags != 0) {
            final String[] tag = {""};
            // A non-empty tag becomes a prefix: "dns" puts "[dns]" before the text.
            if (!TextUtils.isEmpty(logtag)) {//标签
                tag[0] = "[" + logtag + "]";
            }
            // These are bit tests, so flags 3 reaches both branches. The callback text is built
            // here on the caller's thread, and only its delivery is posted.
            if ((CALLBACK_FLAG & flags) == CALLBACK_FLAG) {
                final String text = tag[0] + buildMessage(true, objs);
                Logger.debug("NetDiagnosicTask", "pubMessage to CALLBACK: ", text);
                // Without a listener the text is still logged but not delivered.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessage(text);
                        }
                    });
                }
            }
            if ((STREAM_FLAG & flags) == STREAM_FLAG) {
                // Stream text carries the full stack trace of any Throwable argument.
                String text = tag[0] + buildMessage(false, objs);
                Logger.debug("NetDiagnosicTask", "pubMessage to STREAM: ", text);
                writeToStream(text);
            }
        }
    }

    /**
     * 查看当前网络是否可用。
     */
    protected final boolean isNetAvailable() {
        boolean available = false;
        try {
            // Returns true as soon as any network is connected or connecting, not necessarily the
            // active one. A missing service, a null list or any exception gives false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo[] nets = cm.getAllNetworkInfo();//获取所有网络信息
            if (nets == null) {
                return false;
            }
            for (NetworkInfo network : nets) {
                if (network.isConnectedOrConnecting()) {//只要有一个能用就返回true
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("NetDiagnosicTask", "isNetAvailable error: ", e);
        }
        return available;
    }


    /**
     * Looks only at the active network: true just when its type is Wi-Fi, and false when there is
     * no active network or an error occurs.
     */
    protected final boolean isWifiNetwork() {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo network = cm.getActiveNetworkInfo();
                if (network != null && ConnectivityManager.TYPE_WIFI == network.getType()) {
                    result = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("NetDiagnosicTask", "isWifiNetwork error: ", e);
        }
        return result;
    }

    //读取流内容为字符串
    private String readStream(InputStream is) {
        String decodedString = "";
        try {
            if (is != null) {
                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                decodedString = sb.toString();
            }
        } catch (Throwable e) {
            Logger.error("NetDiagnosicTask", "inputStream2String error: ", e);
            decodedString = stackTraceToString(e);
        }
        return decodedString.trim();
    }

    /**
     * Returns null for a null throwable or if printing the trace fails.
     */
    private String stackTraceToString(Throwable e) {
        String stackText = null;
        if (e != null) {
            try {
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                PrintStream out = new PrintStream(s);
                e.printStackTrace(out);
                stackText = s.toString();
            } catch (Throwable e1) {
            }
        }
        return stackText;
    }

    /**
     * markFinished runs right after posting, not after onResult has run, so a waiting stop can
     * return before the listener has seen the result.
     */
    private void postResult(final boolean success, final Object... objs) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, buildMessage(true, objs));
                }
            });
        }
        taskControl.markFinished();//结束任务
    }

    /**
     * Joins the parts with no separator, so ("loss=", 5, "%") gives "loss=5%"; null parts and null
     * Throwable messages print as "null".
     */
    private String buildMessage(boolean asCallback, Object[] objs) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objs) {
            Object temp = obj;
            if (temp instanceof Throwable) {
                if (asCallback) {//回调使用简短描述，输出流使用完整堆栈
                    temp = ((Throwable) temp).getLocalizedMessage();
                } else {
                    temp = stackTraceToString((Throwable) temp);
                }
            }
            if (temp == null) {
                sb.append("null");
            } else {
                sb.append(temp.toString());
            }
        }
        return sb.toString();
    }

    //string to byteStream
    private final void writeToStream(String message) {
        if (outputStream != null) {
            synchronized (outputStream) {
                try {
                    IoUtils.writeString(message, outputStream);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The defaults describe a failed run with an empty message; doDiagnose fills these in.
     */
    public static class TaskResult {
        public boolean success = false;
        public String message = "";
    }

    /**
     * Both methods are invoked on the main thread through the task's handler.
     */
    public interface Listener {
        /**
         * 探测结束时的回调。
         *
         * @param success 是否成功完成探测。
         * @param message 探测过程中输出的日志。
         */
        void onResult(boolean success, String message);

        /**
         * 探测过程中的日志输出回调。
         *
         * @param message 要显示的内容。
         */
        void onMessage(String message);

    }

}
