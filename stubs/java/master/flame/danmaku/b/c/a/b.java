package master.flame.danmaku.b.c.a;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. BiliDanmukuParser. */
public class b extends master.flame.danmaku.b.c.a_2 {
    private Object source;

    public void a(Object source) {
        this.source = source;
    }

    @Override
    protected master.flame.danmaku.b.b.l b() {
        return new master.flame.danmaku.b.b.a.e();
    }
}
