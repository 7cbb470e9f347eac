// Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile): reads the expansion ZIP with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	/** One entry of the ZIP as its central directory gives it. */
	public static final class ZipEntryRO {
		private final String mZipFileName;
		public final String mFileName;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		public final long mCRC32;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	private final ZipFile mZip;
	private final ArrayList<ZipEntryRO> mEntries = new ArrayList<ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		mZip = new ZipFile(zipFileName);
		Enumeration<? extends ZipEntry> entries = mZip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory()) {
				mEntries.add(new ZipEntryRO(zipFileName, entry));
			}
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.toArray(new ZipEntryRO[mEntries.size()]);
	}

	/** The uncompressed bytes of the named entry, or null when the ZIP has no such entry. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = mZip.getEntry(assetPath);
		return entry == null ? null : mZip.getInputStream(entry);
	}
}
