package com.net.comn.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FfmpegUtil runs the ffmpeg found at the class root path (target/test-classes/ffmpeg), which .ci/run
 * puts there from Debian's ffmpeg.
 */
class FfmpegUtilTest {

	@TempDir
	File dir;

	@Test
	void convertsAShortWavToMp3() throws Exception {
		// Half a second of a 440 Hz tone, 16-bit mono at 8 kHz.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		byte[] pcm = new byte[8000];
		for (int i = 0; i < pcm.length / 2; i++) {
			short sample = (short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000);
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		File wav = new File(dir, "tone.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, wav);

		File mp3 = FfmpegUtil.convertIntoMp3(wav.getPath(), new File(dir, "tone.mp3").getPath());
		assertNotNull(mp3, "ffmpeg must be at target/test-classes/ffmpeg");
		byte[] head = Files.readAllBytes(mp3.toPath());
		assertTrue(head.length > 100);
		// An ID3 tag or an MPEG audio frame header.
		assertTrue((head[0] == 'I' && head[1] == 'D' && head[2] == '3') || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0));
	}
}
