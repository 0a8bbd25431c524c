/* Stand-in for the APK-expansion zip library's ZipResourceFile (renamed copy "ltzipfile"): reads the zip's
 * central directory with java.util.zip and opens entry streams from it. */
package com.android.vending.expansion.ltzipfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public long mCompressedLength;
        public long mUncompressedLength;
        public long mCRC32;
        public int mMethod;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
            mMethod = entry.getMethod();
        }
    }

    private final String mZipFileName;
    private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFileName = zipFileName;
        ZipFile zip = new ZipFile(zipFileName);
        try {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                mEntries.put(entry.getName(), new ZipEntryRO(zipFileName, entry));
            }
        } finally {
            zip.close();
        }
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> list = new ArrayList<ZipEntryRO>(mEntries.values());
        return list.toArray(new ZipEntryRO[list.size()]);
    }

    /** The entry's uncompressed bytes, or null when the zip has no such entry; closing it closes the zip. */
    public InputStream getInputStream(String assetPath) throws IOException {
        if (!mEntries.containsKey(assetPath)) {
            return null;
        }
        // Unlike the library's class, which keeps one ZipFile per archive open and reuses it, this
        // stub opens a new ZipFile on each call and closes it only when the returned stream is
        // closed.
        final ZipFile zip = new ZipFile(mZipFileName);
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null) {
            zip.close();
            return null;
        }
        return new FilterInputStream(zip.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }
}
