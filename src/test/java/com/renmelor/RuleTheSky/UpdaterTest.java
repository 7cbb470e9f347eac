/*
 * Tests of the engine's Updater, taken from Main's "_updater" field, against the patch assets, and
 * of SeLog's two string buffers. The document directory is the game's sdcard path without its
 * trailing slash.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The engine's updater (assets: src/test/assets/patch; the host lists no asset sub-folders right) and SeLog. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	@Test
	public void CopiesCountsAndTruncatesTheDocumentFolder() throws Exception {
		Main main = Start().get();
		Updater updater = Field(main, "_updater");
		String doc = updater.GetDocumentDirectory();
		assertEquals(main._sdcardPath, doc + "/");

		// The source folder lists three entries, and the source size is that same count of 3.
		assertArrayEquals(new String[] { "1.map", "2.map", "list.txt" }, updater.CopyFileListUp("patch"));
		assertEquals(3, updater.GetSizeOfSrcDirectory("patch"));
		assertTrue(updater.CopyFileFromResourceToDocument("patch", "", ""));
		assertEquals("map2\n", new String(Files.readAllBytes(new File(doc, "patch/2.map").toPath())));
		assertTrue(updater.CopyFileFromResourceToDocument("patch", "", "patch/old"));
		assertTrue(updater.CopyFileFromResourceToDocument("1.map", "patch", "patch/old"));
		// Counts files: 3 copied into patch, 3 more into patch/old/patch and 1 into
		// patch/old/1.map, so 3 + 3 + 1 = 7.
		assertEquals(7, updater.GetSizeOfDestDirectory("patch")); // patch, patch/old/patch, patch/old/1.map

		// Truncation removes the folder itself, after which the size reads 0.
		updater.TruncateDocumentDirectory("patch");
		assertFalse(new File(doc, "patch").exists());
		assertEquals(0, updater.GetSizeOfDestDirectory("patch"));
	}

	@Test
	public void SeLogGathersTwoLines() {
		SeLog.ClearString();
		SeLog.AddString("a");
		SeLog.AddString("b");
		SeLog.AddString2("c");
		// AddString appends to the first buffer and AddString2 to the second; each print returns
		// its buffer's text after a "W".
		assertEquals("Wab", SeLog.PrintString());
		assertEquals("Wc", SeLog.PrintString2());
	}
}
