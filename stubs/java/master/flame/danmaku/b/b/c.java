package master.flame.danmaku.b.b;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. BaseDanmaku: text b_3, type l, priority m, live u, time a, text size j, colour e. */
public class c {
    public CharSequence b_3;
    public int l;
    public int m;
    public boolean u;
    public long a;
    public float j;
    public int e;
}
