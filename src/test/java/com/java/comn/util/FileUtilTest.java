/*
 * Walks FileUtil through one file in a JUnit temporary folder: create, overwrite, patch bytes at
 * an offset, read a byte range, copy the file, and copy a folder tree.
 */
package com.java.comn.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Writing, reading and copying files in a temporary folder.
 */
class FileUtilTest {

	@Test
	void writesReadsAndCopiesFiles(@TempDir File dir) {
		File file = new File(dir, "a/b/note.txt");
		// Neither the file nor its folders exist yet, and this method does not create them;
		// writeFile below does.
		assertFalse(FileUtil.writeStringAsFileContent(file, "only into an existing file"));
		assertTrue(FileUtil.writeFile(file, "old".getBytes(CharsetUtil.UTF_8)));
		assertTrue(FileUtil.writeStringAsFileContent(file, "第一行\nline 2"));
		assertEquals("第一行\nline 2", FileUtil.readFileContentAsString(file));

		// The first character takes bytes 0 to 2 in UTF-8, so writing at offset 3 overwrites the
		// first two bytes of the second character.
		assertTrue(FileUtil.writeFileContent(file, 3, "XY".getBytes(CharsetUtil.UTF_8)));
		assertEquals("XY", new String(FileUtil.readFileContent(file, 3, 2), CharsetUtil.UTF_8));

		File copy = new File(dir, "c/copy.txt");
		assertTrue(FileUtil.copyFile(file.getPath(), copy.getPath()));
		assertArrayEquals(FileUtil.readFileContent(file), FileUtil.readFileContent(copy));
		assertFalse(FileUtil.copyFile(new File(dir, "missing").getPath(), copy.getPath()));

		File target = new File(dir, "target");
		target.mkdir();
		// The folder's contents are copied, not the folder itself, so a/b/note.txt arrives as
		// target/b/note.txt.
		assertTrue(FileUtil.copyFolder(new File(dir, "a"), target));
		assertEquals(FileUtil.readFileContentAsString(file), FileUtil.readFileContentAsString(new File(target, "b/note.txt")));
	}
}
