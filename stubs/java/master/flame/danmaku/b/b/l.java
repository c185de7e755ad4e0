package master.flame.danmaku.b.b;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. IDanmakus. */
public interface l {
}
