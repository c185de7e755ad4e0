package master.flame.danmaku.b.a;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. IllegalDataException. */
public class b extends Exception {
}
