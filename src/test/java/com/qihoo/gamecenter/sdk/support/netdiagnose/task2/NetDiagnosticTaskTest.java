package com.qihoo.gamecenter.sdk.support.netdiagnose.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnosticTaskTest {

    /** Records what a task reports to its listener. */
    public static class Recorder implements NetDiagnosticTask.Listener {
        public final List<String> messages = new ArrayList<String>();
        public Boolean success;
        public String result;

        @Override
        public void onResult(boolean success, String message) {
            this.success = success;
            this.result = message;
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        public String text() {
            return TextUtils.join("", messages);
        }
    }

    /** Starts the task, waits for its end with stop() and delivers the main-looper callbacks. */
    public static Recorder run(NetDiagnosticTask task) {
        Recorder r = new Recorder();
        task.start3(RuntimeEnvironment.getApplication(), r).stop();
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    private static NetDiagnosticTask steps() {
        return new NetDiagnosticTask() {
            @Override
            protected TaskResult doDiagnose() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                publishMessage(ALL_FLAGS, "", "step ", 1, "\n");
                publishMessage(STREAM_FLAG, "", "stream only\n");
                publishMessage(CALLBACK_FLAG, "TAG", "step ", 2, "\n");
                publishMessage(ALL_FLAGS, "ERR", new IllegalStateException("boom"));
                TaskResult r = new TaskResult();
                r.success = true;
                r.message = "done";
                return r;
            }
        };
    }

    @Test
    public void stepsAreReportedInOrderAndStopWaitsForTheEnd() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Recorder r = run(steps().setOutputStream(log));
        assertEquals(Arrays.asList("step 1\n", "[TAG]step 2\n", "[ERR]boom"), r.messages);
        assertTrue(r.success);
        assertEquals("done", r.result);
        String stream = log.toString();
        assertTrue(stream.startsWith("step 1\nstream only\n[ERR]java.lang.IllegalStateException: boom"));
        assertFalse(stream.contains("step 2"));
    }

    @Test(timeout = 10000)
    public void stopReturnsWithoutListener() {
        NetDiagnosticTask task = steps().start3(RuntimeEnvironment.getApplication(), null);
        task.stop();
        task.stop(); // already finished: returns at once
    }
}
