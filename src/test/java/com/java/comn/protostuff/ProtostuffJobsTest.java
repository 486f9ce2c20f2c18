/*
 * Checks that the protostuff packet, request, response and store types give back what was put in
 * after encoding or saving. Each test builds its values from the shared data() map and sends them
 * through bytes, JSON, hex or a file in the JUnit temporary directory. It then asserts that the
 * typed getters return the original values. The store test also covers restoring into an existing
 * map and loading a missing path. The last test holds an OS file lock on the target file while
 * ObjFileUtil writes to it.
 */
package com.java.comn.protostuff;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.java.comn.util.ObjFileUtil;
import com.java.comn.util.ProtostuffUtil;
import com.java.comn.util.ThreadUtil;

class ProtostuffJobsTest {

	/**
	 * JUnit gives each test a fresh directory, so file names such as store/plain.bin cannot
	 * collide between tests or runs.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds a new map on each call, so a change one test makes cannot reach another. The fixed
	 * epoch-millisecond Date lets the decoded Date be compared exactly.
	 */
	static Map<String, Object> data() {
		Map<String, Object> data = new HashMap<>();
		data.put("speed", 60);
		data.put("plate", "A1");
		data.put("time", new Date(1_600_000_000_000L));
		return data;
	}

	@Test
	void packetsSurviveEncodeAndDecode() {
		// Encodes and then decodes in one expression; each typed getter checks that one value type
		// survives the byte form.
		ProtostuffPacket packet = ProtostuffPacket.decode(ProtostuffPacket.build(data()).encode());
		assertEquals(Integer.valueOf(60), packet.getDataInteger("speed"));
		assertEquals("A1", packet.getDataString("plate"));
		assertEquals(new Date(1_600_000_000_000L), packet.getDataDate("time"));

		ProtostuffRequest request = ProtostuffRequest.build(5, 2, data());
		// The serial number is set after build, so this shows that a field set outside the builder
		// still reaches the encoded bytes.
		request.setSerialNumber(9);
		ProtostuffRequest requestBack = ProtostuffRequest.decode(request.encode());
		assertEquals(5, requestBack.getRequestId());
		assertEquals(9, requestBack.getSerialNumber());
		assertEquals(Integer.valueOf(2), requestBack.getVersion());
		assertEquals("A1", requestBack.getDataString("plate"));

		ProtostuffResponse response = ProtostuffResponse.decode(ProtostuffResponse.build(9, 200, "ok", data()).encode());
		assertEquals(9, response.getSerialNumber());
		assertEquals(200, response.getOutCode());
		assertEquals("ok", response.getOutMessage());
		// speed was stored as the int 60 but is read back with getDataLong as Long 60, so the
		// getter accepts a stored type other than Long.
		assertEquals(Long.valueOf(60), response.getDataLong("speed"));

		// Checks the JSON round trip separately from the binary one, using the same request.
		ProtostuffRequest fromJson = ProtostuffRequest.fromJson(request.toJson());
		assertEquals(5, fromJson.getRequestId());
		assertEquals("A1", fromJson.getDataString("plate"));
	}

	@Test
	void storesSaveAndLoadFiles() {
		String path = dir.resolve("store/plain.bin").toString();
		ProtostuffStore store = ProtostuffStore.build("cars", "c1");
		store.putData("count", 3);
		assertTrue(store.save(path));
		ProtostuffStore loaded = ProtostuffStore.load(path);
		assertEquals("cars", loaded.getName());
		assertEquals("c1", loaded.getCode());
		assertEquals(Integer.valueOf(3), loaded.getDataInteger("count"));
		// This store starts as {keep=1} under another name. After restore its name is cars and its
		// data has 2 entries, keep and count, so the saved data is merged into the existing map.
		ProtostuffStore merged = ProtostuffStore.build("other", new HashMap<>(Map.of("keep", 1)));
		assertTrue(merged.restore(path));
		assertEquals("cars", merged.getName());
		assertEquals(2, merged.getData().size());
		// Loading a missing file gives null with the one-argument form, while the two-argument
		// form with true gives a non-null store.
		assertNull(ProtostuffStore.load(dir.resolve("none.bin").toString()));
		assertNotNull(ProtostuffStore.load(dir.resolve("none.bin").toString(), true));

		String securePath = dir.resolve("store/secure.bin").toString();
		ProtostuffSecureStore secure = ProtostuffSecureStore.build("secret", data());
		assertTrue(secure.save(securePath));
		// ISO-8859-1 maps each byte to exactly one char, so a plain "secret" in the file bytes
		// would be found; the assertion requires that it is absent.
		assertFalse(new String(com.java.comn.util.FileUtil.readFileContent(new java.io.File(securePath)), java.nio.charset.StandardCharsets.ISO_8859_1).contains("secret"));
		ProtostuffSecureStore secureLoaded = ProtostuffSecureStore.load(securePath);
		assertEquals("secret", secureLoaded.getName());
		assertEquals("A1", secureLoaded.getDataString("plate"));
	}

	@Test
	void protostuffUtilEncodesObjectsListsAndHex() {
		ProtostuffRequest request = ProtostuffRequest.build(1, data());
		String hex = ProtostuffUtil.encodeToHex(request);
		// The hex text must contain only hex digits, in either case.
		assertTrue(hex.matches("[0-9a-fA-F]+"));
		assertEquals(1, ProtostuffUtil.decodeByHex(ProtostuffRequest.class, hex).getRequestId());
		List<ProtostuffRequest> list = Arrays.asList(ProtostuffRequest.build(1), ProtostuffRequest.build(2), ProtostuffRequest.build(3));
		List<ProtostuffRequest> back = ProtostuffUtil.decodeListByHex(ProtostuffRequest.class, ProtostuffUtil.encodeListToHex(list));
		// Ids 1, 2, 3 come back in the same order, so list encoding keeps element order.
		assertEquals(Arrays.asList(1, 2, 3), back.stream().map(ProtostuffRequest::getRequestId).toList());
		// An empty list encodes to zero bytes.
		assertEquals(0, ProtostuffUtil.encodeList(new ArrayList<>()).length);
	}

	@Test
	void objFileUtilWritesEncryptedObjectsAndWaitsForTheLock() throws Exception {
		String path = dir.resolve("obj.bin").toString();
		HashMap<String, Object> value = new HashMap<>(Map.of("a", 1));
		assertTrue(ObjFileUtil.writeObject(path, value));
		// A plain Java serialization stream writes the class name into the file, so this name must
		// not appear in the raw bytes.
		assertFalse(new String(Files.readAllBytes(dir.resolve("obj.bin")), "ISO-8859-1").contains("java.util.HashMap"));
		assertEquals(value, ObjFileUtil.readObject(path, HashMap.class));
		// another holder keeps the file locked for a moment; the write waits for it (up to 3 s)
		try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
			// lock() blocks until this process holds an exclusive lock on the whole file.
			FileLock lock = raf.getChannel().lock();
			// Another thread releases the lock after 300 ms, while the main thread is already
			// inside writeObject below.
			ThreadUtil.timeOut(() -> {
				try { lock.release(); } catch (Exception e) { }
			}, 300);
			value.put("b", 2);
			// Only succeeds if writeObject keeps trying to get the lock for longer than the 300 ms
			// it is held.
			assertTrue(ObjFileUtil.writeObject(path, value));
		}
		// Reads the file again after the try block has closed it, to show that the delayed write
		// stored the added entry b=2.
		assertEquals(value, ObjFileUtil.readObject(path, HashMap.class));
	}
}
