package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. DanmakuView: draws nothing and keeps the items added. */
public class DanmakuView extends View {

    public final List<master.flame.danmaku.b.b.c> items = new ArrayList<master.flame.danmaku.b.b.c>();
    private master.flame.danmaku.a.c.a callback;
    private boolean started = false;
    private boolean released = false;

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(master.flame.danmaku.a.c.a callback) {
        this.callback = callback;
    }

    /** prepare: reports prepared at once. */
    public void a(master.flame.danmaku.b.c.a_2 parser, master.flame.danmaku.b.b.a.c context) {
        if (callback != null) {
            callback.b();
        }
    }

    /** enableDanmakuDrawingCache */
    public void a(boolean enable) {
    }

    /** addDanmaku */
    public void a(master.flame.danmaku.b.b.c item) {
        if (!released) {
            items.add(item);
        }
    }

    /** release */
    public void g() {
        released = true;
        started = false;
    }

    /** start */
    public void h() {
        started = true;
    }

    /** getCurrentTime */
    public long i() {
        return SystemClock.uptimeMillis();
    }

    public boolean isStarted() {
        return started;
    }
}
