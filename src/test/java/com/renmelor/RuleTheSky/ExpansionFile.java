/*
 * Builds the main expansion file that Helpers locates, as a ZIP with exactly SIZE bytes and one
 * stored entry of zeros. Its CRC is computed over the zeros in 1 MiB chunks, and the three headers
 * are packed into one little-endian buffer. The local header is written first; the data region is
 * then skipped by seeking, so the gap reads as zeros, and the central directory and end record
 * follow it.
 */
package com.renmelor.RuleTheSky;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The expansion file Main waits for, put where Helpers looks: a valid ZIP of exactly 64,670,791
 * bytes holding one stored entry of zeros (written sparse). crcRight false writes a wrong CRC.
 */
final class ExpansionFile {
	static final long SIZE = 64670791L;

	static File Write(Context c, boolean crcRight) throws IOException {
		// Uses the main expansion file name for version code 301, under the directory Helpers
		// saves to.
		File file = new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 301)));
		file.getParentFile().mkdirs();
		byte[] name = "data.bin".getBytes(StandardCharsets.US_ASCII);
		// With the 8-byte name these come to 38, 54 and 22 bytes: the fixed header sizes plus the
		// name for the first two.
		int local = 30 + name.length, central = 46 + name.length, end = 22;
		// Whatever the headers leave is the entry's data: 64670791 - 114 = 64670677 bytes, which
		// fits the int size fields.
		long data = SIZE - local - central - end;
		CRC32 crc = new CRC32();
		byte[] zeros = new byte[1 << 20];
		for (long left = data; left > 0; left -= zeros.length) {
			crc.update(zeros, 0, (int) Math.min(left, zeros.length));
		}
		// Adding 1 makes the CRC wrong while every other field stays valid; int overflow just
		// wraps.
		int crcValue = (int) crc.getValue() + (crcRight ? 0 : 1);
		ByteBuffer b = ByteBuffer.allocate(local + central + end).order(ByteOrder.LITTLE_ENDIAN);
		// local header: version 1.0, stored, DOS date 1980-01-01
		b.putInt(0x04034b50).putShort((short) 10).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0x21).putInt(crcValue).putInt((int) data).putInt((int) data)
				.putShort((short) name.length).putShort((short) 0).put(name);
		// central directory entry
		b.putInt(0x02014b50).putShort((short) 20).putShort((short) 10).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0).putShort((short) 0x21).putInt(crcValue).putInt((int) data).putInt((int) data)
				.putShort((short) name.length).putShort((short) 0).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0).putInt(0).putInt(0).put(name);
		// end of central directory
		b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 1)
				.putInt(central).putInt((int) (local + data)).putShort((short) 0);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Truncates first, so bytes from an earlier, longer file cannot survive in the gap or
			// past the end.
			raf.setLength(0);
			raf.write(b.array(), 0, local);
			// Skips the data region without writing it, so the end of central directory lands
			// exactly at SIZE - 22.
			raf.seek(local + data);
			raf.write(b.array(), local, central + end);
		}
		return file;
	}
}
