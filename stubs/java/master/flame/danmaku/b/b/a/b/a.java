package master.flame.danmaku.b.b.a.b;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. BaseCacheStuffer.Proxy. */
public abstract class a {
    public abstract void a(master.flame.danmaku.b.b.c danmaku);

    public abstract void a(master.flame.danmaku.b.b.c danmaku, boolean fromWorkerThread);
}
