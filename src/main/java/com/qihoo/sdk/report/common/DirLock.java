package com.qihoo.sdk.report.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据目录锁：进程内用ReentrantLock，进程间对锁文件加FileChannel锁。
 */
public class DirLock {

    private static final ReentrantLock LOCAL = new ReentrantLock();
    private RandomAccessFile file;
    private FileLock lock;
    private boolean held;

    public DirLock(String path) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            file = new RandomAccessFile(f, "rw");
        } catch (IOException e) {
            ReportUtil.log("DirLock", "", e);
        }
    }

    public void lock() throws IOException {
        LOCAL.lock();
        held = true;
        if (file != null) {
            lock = file.getChannel().lock();
        }
    }

    public void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException e) {
            ReportUtil.log("DirLock", "", e);
        }
        lock = null;
        if (held) {
            held = false;
            LOCAL.unlock();
        }
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            ReportUtil.log("DirLock", "", e);
        }
    }
}
