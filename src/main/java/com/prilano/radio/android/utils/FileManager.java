/*
 * Resolves an app storage root once per instance, using the external files directory when external
 * storage is mounted and the internal files directory otherwise, and then checks and writes files
 * by paths relative to that root.
 */
package com.prilano.radio.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileManager {

    private File root;

    public FileManager(Context context) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        } else {
            root = context.getFilesDir();
        }
    }
    
    public String getRootDirectory() {
        return root.getAbsolutePath();
    }

    public boolean isFileExist(String fileName) {
        File file = new File(root, fileName);
        // Empty files count as missing, so a zero-length leftover is fetched again by callers that
        // check this first.
        return file.exists() && file.length() > 0 && file.isFile();
        
    }



    private final int BUFFER_SIZE = 8192;
    /**
     * One reusable copy buffer per instance, shared by every saveToFile call on the same
     * FileManager.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];

    public void saveToFile(InputStream is, String dirName, String fileName) throws Exception {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File dir = new File(root, dirName);
            dir.mkdirs();
            File file = new File(dir, fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(file));

            while (true) {
                int count = bis.read(buffer);
                if (count == -1) {
                    break;
                }
                bos.write(buffer, 0, count);
            }
        } finally {
            // Closing the buffered input also closes the caller's stream is.
            FileUtils.safeClose(bis);
            FileUtils.safeClose(bos);
        }
    }
}
