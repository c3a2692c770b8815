/*
 * Static file helpers: a free-space query, a buffered stream copy and a recursive delete; init
 * keeps a Context in a static field.
 */
package com.soldanex.soldanex;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the service and the activity.
 */
final class FileUtils {
    static Context context;

    static void init(Context ctx) {
        context = ctx;
    }

    static float getFreeSpaceMb(String path) {
        // Divides usable bytes by 1,048,576, so 5,242,880 bytes gives 5.0.
        return new File(path).getUsableSpace() / (1024f * 1024f);
    }

    static void copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        int count;
        try {
            // Copies in 8 KB chunks until read returns -1; an IOException is logged, not thrown,
            // and neither stream is closed.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
