package master.flame.danmaku.a.c;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. DrawHandler.Callback: b() = prepared. */
public interface a {
    void a();

    void a(master.flame.danmaku.b.b.e timer);

    void b();

    void a(master.flame.danmaku.b.b.c danmaku);
}
