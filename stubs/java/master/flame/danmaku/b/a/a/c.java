package master.flame.danmaku.b.a.a;

import java.io.InputStream;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. DanmakuLoaderFactory: the loader keeps the stream it is given. */
public class c {
    public static String a_4 = "bili";

    public static master.flame.danmaku.b.a.a_2 a(String tag) {
        return new master.flame.danmaku.b.a.a_2() {
            private InputStream stream;

            @Override
            public void a(InputStream stream) {
                this.stream = stream;
            }

            @Override
            public Object a() {
                return stream;
            }
        };
    }
}
