package master.flame.danmaku.b.b.a;

/** Stand-in for DanmakuFlameMaster (bilibili), under the obfuscated names DanMuView uses; it can't be had. SpannedCacheStuffer. */
public class j {
}
