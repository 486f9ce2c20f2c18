/*
 * Runs round-trip and known-answer checks on the security utilities: AES and DES with short keys,
 * RSA signing and chunked encryption, MD5 and SHA digests of strings and files, CRC-16 over a byte
 * range, and time-based one-time passwords. Each test calls the utilities directly, with no state
 * shared between tests.
 */
package com.java.comn.security;

import com.java.comn.util.BASE64Util;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Ciphers, signatures, digests, CRC and one-time passwords.
 */
class SecurityTest {

	@Test
	void aesAndDesRoundTripWithAShortKey() {
		// Mixes Chinese and ASCII text, so the round trip also checks multi-byte character
		// encoding.
		String text = "明文 plain text 123";
		String aes = AESUtil.encode("k1", text);
		assertNotEquals(text, aes);
		assertEquals(text, AESUtil.decode("k1", aes));
		// Decoding with a different key must not give back the plain text.
		assertNotEquals(text, AESUtil.decode("k2", aes));

		String des = DESUtil.encode("k1", text);
		assertNotEquals(text, des);
		assertEquals(text, DESUtil.decode("k1", des));
		// The three-argument overloads take an extra string between key and text, and decoding has
		// to pass the same one that encoding used.
		assertEquals(text, DESUtil.decode("k1", "iv", DESUtil.encode("k1", "iv", text)));
	}

	@Test
	void rsaSignsAndEncryptsALongTextInChunks() {
		// A 1024-bit key gives 128-byte RSA blocks, so the later check for more than 128 decoded
		// bytes means more than one block.
		KeyPair keyPair = RSAUtil.createKeyPair(1024);
		String publicKey = RSAUtil.getStringPublicKey(keyPair);
		String privateKey = RSAUtil.getStringPrivateKey(keyPair);

		byte[] sign = RSAUtil.sign("contract", keyPair.getPrivate());
		assertTrue(RSAUtil.signVerify("contract", sign, RSAUtil.getPublicKey(publicKey)));
		assertFalse(RSAUtil.signVerify("contract!", sign, keyPair.getPublic()));

		// Sixty repeats of a mixed-script phrase, far more than one RSA block can hold.
		String longText = "长文本-long text-".repeat(60);
		String encoded = RSAUtil.encodeByPublicKey(publicKey, longText);
		assertTrue(BASE64Util.decode(encoded).length > 128, "more than one RSA block");
		assertEquals(longText, RSAUtil.decodeByPrivateKey(privateKey, encoded));
		// Also checks the reverse direction, where text encrypted with the private key is opened
		// with the public key.
		assertEquals(longText, RSAUtil.decodeByPublicKey(publicKey, RSAUtil.encodeByPrivateKey(privateKey, longText)));
	}

	@Test
	void digestsOfAStringAndOfAFile(@TempDir File dir) throws Exception {
		File file = new File(dir, "abc.txt");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		// Known MD5 digest of "abc"; the output is lower-cased so the test does not depend on the
		// case of the utility's hex output.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc").toLowerCase());
		// The file holds exactly the UTF-8 bytes of "abc", so its digests must equal the string
		// digests.
		assertEquals(MD5Util.md5("abc"), MD5Util.md5(file));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MD5Util.sha1(file).toLowerCase());
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MD5Util.sha256("abc").toLowerCase());
		assertEquals(MD5Util.sha256("abc"), MD5Util.sha256(file));
		// A SHA-384 digest is 48 bytes, which is 96 hex characters.
		assertEquals(96, MD5Util.sha384(file).length());
		assertEquals(MD5Util.sha512("abc"), MD5Util.sha512(file));
	}

	@Test
	void crc16OfAByteRange() {
		byte[] data = "#123456789#".getBytes(StandardCharsets.US_ASCII);
		// The range starts after the leading '#'. Moving its start to 0 in the check below changes
		// the bytes covered, so that verification fails.
		short crc = CRCUtil.getCrc16(data, 1, 9);
		assertEquals((short) 0x31C3, crc);
		assertTrue(CRCUtil.verifyCrc16(data, 1, 9, crc));
		assertFalse(CRCUtil.verifyCrc16(data, 0, 9, crc));
	}

	@Test
	void totpPasswordVerifies() {
		String secret = GoogleAuthUtil.createSecret();
		Integer password = GoogleAuthUtil.getPassword(secret);
		assertTrue(GoogleAuthUtil.verify(password, secret));
		// Adding one modulo 1000000 keeps the value to six digits while making it differ from the
		// current password.
		assertFalse(GoogleAuthUtil.verify((password + 1) % 1000000, secret));
		// The QR content must carry the secret as a "secret=" parameter.
		assertTrue(GoogleAuthUtil.createQrCodeContent("li", secret, "demo").contains("secret=" + secret));
	}
}
