/*
 * Appends a log line to a named file at the root of external storage and starts the file over once
 * it grows past 5 MiB.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * 日志文件记录工具
 * 本地保存5M
 */
public class FileLogUtil {

    public static void writeLog(String fileName,String logStr){
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path + File.separator + fileName);
        try {
            if (!file.exists()){
                file.createNewFile();
            }else if(file.length()> 1024 * 1024 * 5){
                file.delete();
                file.createNewFile();
            }
            FileUtil.writeLine(file,logStr);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
