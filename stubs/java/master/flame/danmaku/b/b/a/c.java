package master.flame.danmaku.b.b.a;

import java.util.HashMap;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. DanmakuContext: settings are kept; t creates danmaku items. */
public class c {

    /** DanmakuFactory. */
    public static class Factory {
        public master.flame.danmaku.b.b.c a(int type) {
            master.flame.danmaku.b.b.c item = new master.flame.danmaku.b.b.c();
            item.l = type;
            return item;
        }
    }

    public final Factory t = new Factory();
    public boolean duplicateMerging;
    public float scrollSpeed;
    public float scaleText;
    public HashMap<Integer, Integer> maxLines;
    public HashMap<Integer, Boolean> overlapping;

    public static c a() {
        return new c();
    }

    public c a(boolean merging) {
        duplicateMerging = merging;
        return this;
    }

    public c b(float speed) {
        scrollSpeed = speed;
        return this;
    }

    public c a(float scale) {
        scaleText = scale;
        return this;
    }

    public c a(j stuffer, master.flame.danmaku.b.b.a.b.a proxy) {
        return this;
    }

    public c a(HashMap<Integer, Integer> lines) {
        maxLines = lines;
        return this;
    }

    public c b(HashMap<Integer, Boolean> modes) {
        overlapping = modes;
        return this;
    }
}
