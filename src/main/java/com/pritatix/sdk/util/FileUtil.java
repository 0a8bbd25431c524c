/*
 * Reads, writes, copies and deletes files, mostly inside a private "pritatixSdk" directory under
 * the app's files area whose path is resolved once when the class loads. The static initializer
 * gets the Application through reflection on ActivityThread, so callers pass no Context. The save,
 * load and delete helpers with "Pritatix" in their names all resolve file names against that one
 * shared path. Other helpers work on any path or stream: appending text, copying single files or
 * whole folders, recursive deletion, and reading text from assets or input streams. Depending on
 * the method, an I/O failure is either thrown to the caller or printed and swallowed, sometimes
 * with a null, empty or false result.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public class FileUtil {
	
	/**
	 * Absolute path of the SDK directory. It stays null if the static initializer fails, and then
	 * saveData and loadData throw NullPointerException when they build the directory File.
	 */
	private static String mPritatixPath;
	/**
	 * Application context from the reflected Application, used here only to locate the files
	 * directory.
	 */
	private static Context mContext = null;
	
	static {
        // currentApplication is a hidden framework method reached through reflection. If it
        // returns null, the next call throws and is caught like any other failure, which is only
        // printed and leaves both fields null.
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            method.setAccessible(true);
            Application app = (Application) method.invoke(null);
            mContext = app.getApplicationContext();
            // getFileStreamPath resolves the name inside the app's private files directory.
            // Nothing is created here; saveData creates the directory on its first write.
            mPritatixPath = mContext.getFileStreamPath("pritatixSdk").getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/** 保存数据到文件*/
	public static void saveData(String para, String pathfile, String fileName) throws IOException {
		
		// The file always goes into the shared SDK directory, which is created with any missing
		// parents on first use.
		File dir = new File(mPritatixPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File addressFile = new File(dir, fileName);
		
		// FileOutputStream truncates an existing file, so each call replaces the whole content.
		// The writer uses the platform default charset, and closing it in finally also closes the
		// stream.
		FileOutputStream outputStream = new FileOutputStream(addressFile);
		OutputStreamWriter writer = new OutputStreamWriter(outputStream);
		try {
			writer.write(para);
		} finally {
			writer.close();
		}
	}

	public static  void addData(String pathfile, String strs) {
		FileWriter output = null;
	
		try {
			// The true flag opens the file in append mode and creates it if absent. Failures are
			// only printed, so the caller cannot tell whether the text was written.
			output = new FileWriter(pathfile, true);
			output.write(strs);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}

	}

	/**
	 * 读取文件
	 */
	public static String loadData(String pathfile, String fileName) throws FileNotFoundException, IOException {
        
		// Returns null when the directory or the file is missing, and also when the file is empty,
		// so a missing file and an empty one look the same to callers. Other read errors are
		// thrown.
		File dir = new File(mPritatixPath);
		if (!dir.exists()) {
			return null;
		}
		File newFile = new File(mPritatixPath, "/"+fileName);
		if (!newFile.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(newFile);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(fis));

		int ch;
		StringBuilder stringBuilder = new StringBuilder();
	
		try {
		
			// Reads one char at a time through the buffered reader, decoding with the platform
			// default charset, so the content comes back as stored, line breaks included.
			while ((ch = reader.read()) != -1) {
				
				stringBuilder.append((char) ch);
			}
			//内容为空字符串时返回null
            if("".equals(stringBuilder.toString())){
                
                return null;
            }
			return stringBuilder.toString();
		} finally {
			reader.close();
		}
	}
	public static boolean deleteFile(String path,String fileName){
 	    File file = new File(path,fileName);
 	    // A missing file counts as deleted and returns true. Otherwise the result is what
 	    // File.delete reports, which is false when removal fails, for example for a non-empty
 	    // directory.
 	    if(!file.exists()){
 	    	return true;
 	    }
 	    return file.delete();
 	    
 	}
	
	public static void savePritatixData(String para, String fileName) throws IOException {
		saveData(para, mPritatixPath, fileName);
	}
	
	public static String loadPritatixData(String fileName) throws FileNotFoundException, IOException {
		return loadData(mPritatixPath, fileName);
	}

	public static void deletePritatixFile(String fileName) {
		File file = new File(mPritatixPath, fileName);
		// Unlike deleteFile, this discards the delete result, so the caller gets no signal when
		// removal fails.
		if(file.exists()){
			file.delete();
		}
	}
	public static void writeLine(File f, String line) throws FileNotFoundException, IOException{
		FileOutputStream fos;
	
			// Append mode: each call adds the line plus the platform line separator written by
			// newLine to the end of f, creating f if absent.
			fos = new FileOutputStream(f,true);
		
		OutputStreamWriter w = new OutputStreamWriter(fos);
        BufferedWriter writer = new BufferedWriter(w);
        writer.write(line);
        writer.newLine();
        writer.flush();
        writer.close();
        
	}

	public static File copyFile(String srcFileName, String destDirName) {
		File srcFile = null;
		File targetFile = null;
		try {
			srcFile = new File(srcFileName);

			// Returns null when the source is missing, is a directory, or any step throws.
			// Otherwise it returns destDir/<source name>, overwriting any file already there.
			if (!srcFile.exists()) {
				return null;
			}

			if (srcFile.isDirectory()) {
				return null;
			}
			File destDir = new File(destDirName);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			targetFile = new File(destDir,srcFile.getName());

			InputStream is = new FileInputStream(srcFile);
			FileOutputStream os = new FileOutputStream(targetFile);

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int i = 0;
			while ((i = is.read(buffer)) != -1)
				os.write(buffer, 0, i);
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return targetFile;
	}

	/**
	 * 循环删除目录和文件
	 */
	public static void cleanDirectory(File file, boolean containDir) {
		// With containDir false, the directory's contents are removed but the directory is kept.
		// Subdirectories are always removed entirely because the recursion passes true. A plain
		// file is deleted only when containDir is true.
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					cleanDirectory(f, true);
				} else {
					f.delete();
				}
			}
		}
		if (containDir)
			file.delete();
	}
	public static String getPritatixPath(){
		
		return mPritatixPath;
	}
	
	public static void copyFolder(String oldPath, String newPath) {
	    try {
	    	BaseUtil.logErrorMsg(ConstantUtil.TAG, "============>>>>>拷贝旧文件");
	        (new File(newPath)).mkdir(); //如果文件夹不存在 则建立新文件夹
	        // mkdir creates only the last level of newPath. Files are copied in 5 KB chunks,
	        // overwriting existing targets, and subfolders recurse with the same rules. An
	        // exception ends the copy of the current folder only, because a failure inside a
	        // subfolder is caught by its own call and the parent continues with its next entry.
	        File oldDir = new File(oldPath);
	        String[] file = oldDir.list();
	        File temp = null;
	        for (int i = 0; i < file.length; i++) {
	            // Avoids a doubled separator when oldPath already ends with one.
	            if (oldPath.endsWith(File.separator)) {
	                temp = new File(oldPath + file[i]);
	            } else {
	                temp = new File(oldPath + File.separator + file[i]);
	            }
	            if (temp.isFile()) {
	                FileInputStream input = new FileInputStream(temp);
	                FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
	                byte[] b = new byte[1024 * 5];
	                int len;
	                while ((len = input.read(b)) != -1) {
	                    output.write(b, 0, len);
	                }
	                output.flush();
	                output.close();
	                input.close();
	            }
	            if (temp.isDirectory()) {//如果是子文件夹
	                copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
	            }
	        }
	    } catch (Exception e) {
	    	BaseUtil.logErrorMsg(ConstantUtil.TAG, "============>>>>>复制整个文件夹内容操作出错");
	        e.printStackTrace();
	    }
	}
	
	public static String readFromAssets(Activity activity, String fileName) {
		String str = "";
		try {
			// Returns an empty string if the asset cannot be opened or read; the error is only
			// printed.
			InputStream input = activity.getAssets().open(fileName);
			str = readTextFromInputStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String readTextFromInputStream(InputStream inputStream) throws Exception {
		InputStreamReader reader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		// readLine strips line terminators, so a newline is appended after each line. Any
		// non-empty input therefore ends with a newline, and CRLF breaks become plain newlines.
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
			buffer.append("\n");
		}
		return buffer.toString();
	}
	public static String readAssetsTxt(InputStream input){
        try {
            //Return an estimated number of bytes that can be read or skipped without blocking for more input.
            int size = input.available();
            // The buffer is sized from available(), taken here as the full length, filled by a
            // single read and then decoded as UTF-8. An IOException yields an empty string.
            byte[] buffer = new byte[size];
            //Read some number of bytes from the input stream and store them into the buffer array b.
            input.read(buffer);
            //Closes this input stream and releases any system resources associated with the stream.
            input.close();
            // byte buffer into a string
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
