package master.flame.danmaku.b.c;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. BaseDanmakuParser. */
public abstract class a_2 {
    protected abstract master.flame.danmaku.b.b.l b();
}
