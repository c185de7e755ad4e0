package com.qihoo.sdk.report.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 记录文件：每行一条记录，最后一条为当前记录。append改写当前记录，remove把数据另起为新记录
 * （见ReportFileStore.mergeFiles的注释），removeAt(n)删去开头的n条。改动在flush/close时写回。
 */
public class ReportFile {

    private final File file;
    private final List<byte[]> records = new ArrayList<byte[]>();
    private boolean dirty;

    public ReportFile(String path) {
        file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                addRecords(out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + path, e);
            }
        }
    }

    private void addRecords(byte[] data) {
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                if (i > start) {
                    records.add(Arrays.copyOfRange(data, start, i));
                }
                start = i + 1;
            }
        }
    }

    /** 当前（最后一条）记录，没有时为空数组 */
    public byte[] readAll() {
        return records.isEmpty() ? new byte[0] : records.get(records.size() - 1);
    }

    public byte[] readAt(int index) {
        return index >= 0 && index < records.size() ? records.get(index) : null;
    }

    public int count() {
        return records.size();
    }

    public void append(byte[] data) {
        if (!records.isEmpty()) {
            records.remove(records.size() - 1);
        }
        addRecords(data);
        dirty = true;
    }

    public void remove(byte[] data) {
        addRecords(data);
        dirty = true;
    }

    public void removeAt(int count) {
        for (int i = 0; i < count && !records.isEmpty(); i++) {
            records.remove(0);
        }
        dirty = true;
    }

    public void flush() {
        if (!dirty) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                for (byte[] record : records) {
                    out.write(record);
                    out.write('\n');
                }
            } finally {
                out.close();
            }
            dirty = false;
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    public void close() {
        flush();
    }
}
