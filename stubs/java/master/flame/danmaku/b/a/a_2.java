package master.flame.danmaku.b.a;

import java.io.InputStream;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. ILoader. */
public interface a_2 {
    void a(InputStream stream) throws b;

    Object a();
}
