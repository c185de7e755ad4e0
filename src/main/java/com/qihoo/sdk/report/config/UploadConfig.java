package com.qihoo.sdk.report.config;

/**
 * 上报配置：按位开关各个头字段（编号0-15）。
 */
public class UploadConfig {

    private final int flags;

    public UploadConfig(int flags) {
        this.flags = flags;
    }

    public boolean isEnabled(int id) {
        return (flags & (1 << id)) != 0;
    }
}
