/*
 * Indexes an MP3 or WAV file into frames without decoding any audio, and copies a chosen range of
 * frames into a new file. read picks readMp3 or readWav by file extension. Each reader walks the
 * file once and calls add for every frame, filling the parallel offsets, sizes and gains arrays;
 * numFrames counts the valid entries. The MP3 path fixes sampleRate and samplesPerFrame from the
 * first accepted header, and the WAV path takes them from the fmt chunk. write reuses offsets,
 * sizes and, for WAV, wavFmt, so it must run only after read has filled them.
 */
package com.pelnotra.player.mp3player.white.cutter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * An MP3 (MPEG audio layer III) or PCM WAV file split into whole frames, read with no codec: the
 * offset and size of each frame in the file and a loudness value for the waveform (MP3: the
 * frame's global gain; WAV: the peak sample of a block of WAV_BLOCK sample frames). A range of
 * frames is written out as a new file of the same format.
 */
public class AudioFrames {
    /**
     * Sample frames per WAV block, the same count mp3FrameLength uses for an MPEG 1 frame; at
     * 44100 Hz one block lasts 1152 / 44100, about 26 ms.
     */
    public static final int WAV_BLOCK = 1152;

    /**
     * Bitrates in kbps, indexed by the header's 4-bit bitrate index. Indexes 0 and 15 are rejected
     * before the lookup, so 15 never reads past the 15 entries.
     */
    static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG 1 sample rates by rate index. MPEG 2 halves them and MPEG 2.5 quarters them, so index 0
     * gives 22050 or 11025.
     */
    static final int[] RATES_V1 = {44100, 48000, 32000};

    public final String path;
    public final boolean wav;
    /**
     * Both set from the first accepted MP3 header or from the WAV fmt chunk. Until then they are
     * 0, which mp3FrameLength reads as "no frame seen yet".
     */
    public int sampleRate;
    public int samplesPerFrame;
    public int numFrames;
    /**
     * Parallel per-frame arrays indexed by frame number. Only the first numFrames entries are
     * valid, and add grows all three together.
     */
    public int[] offsets = new int[256];
    public int[] sizes = new int[256];
    public int[] gains = new int[256];
    // The WAV "fmt " chunk's body, written unchanged into the cut file.
    public byte[] wavFmt;

    AudioFrames(String path, boolean wav) {
        this.path = path;
        this.wav = wav;
    }

    /** Returns the file's frames, or null when it is not an MP3 or WAV file or holds no frame. */
    public static AudioFrames read(String path) throws IOException {
        // The extension alone decides the parser. Locale.US keeps the lower-casing independent of
        // the device language.
        String lower = path.toLowerCase(Locale.US);
        AudioFrames frames;
        if (lower.endsWith(".mp3")) {
            frames = new AudioFrames(path, false);
            frames.readMp3();
        } else if (lower.endsWith(".wav")) {
            frames = new AudioFrames(path, true);
            frames.readWav();
        } else {
            return null;
        }
        // A file that parses but yields no frame counts as unreadable, for example a WAV whose
        // data chunk comes before its fmt chunk.
        return frames.numFrames > 0 ? frames : null;
    }

    public double secondsPerFrame() {
        // Example: 1152 samples at 44100 Hz gives about 0.0261 s per frame.
        return (double) samplesPerFrame / sampleRate;
    }

    public double duration() {
        return numFrames * secondsPerFrame();
    }

    final void add(int offset, int size, int gain) {
        // When full, all three arrays double together (256, 512, 1024, ...), so one index still
        // addresses the same frame in each.
        if (numFrames == offsets.length) {
            offsets = Arrays.copyOf(offsets, numFrames * 2);
            sizes = Arrays.copyOf(sizes, numFrames * 2);
            gains = Arrays.copyOf(gains, numFrames * 2);
        }
        offsets[numFrames] = offset;
        sizes[numFrames] = size;
        gains[numFrames] = gain;
        numFrames++;
    }

    /**
     * Reads count bits starting at bitOffset, most significant first, where bit 0 is the top bit
     * of b[0], and returns them unsigned. For example, bits(b, 4, 4) is the low nibble of b[0].
     */
    static int bits(byte[] b, int bitOffset, int count) {
        int v = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitOffset + i;
            v = (v << 1) | ((b[bit >> 3] >> (7 - (bit & 7))) & 1);
        }
        return v;
    }

    /**
     * Length of the layer III frame whose header starts buf, or 0 when buf holds none (or one of
     * another MPEG version or sample rate than the first frame).
     */
    final int mp3FrameLength(byte[] b) {
        // Frame sync: eleven set bits spread across the first two bytes.
        if ((b[0] & 0xFF) != 0xFF || (b[1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b[1] >> 3) & 3;   // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
        int layer = (b[1] >> 1) & 3;     // 1 = layer III
        int bitrateIndex = (b[2] >> 4) & 15;
        int rateIndex = (b[2] >> 2) & 3;
        // Version 1 is reserved. Only layer III passes, with a bitrate index in 1..14 and a rate
        // index in 0..2.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        // The shift depends on version: MPEG 1 keeps the table rate, MPEG 2 halves it and MPEG 2.5
        // quarters it.
        int rate = RATES_V1[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int perFrame = version == 3 ? 1152 : 576;
        // After the first frame, every header must match its rate and frame size. A mismatching
        // header returns 0, and readMp3 then steps one byte on.
        if (sampleRate != 0 && (rate != sampleRate || perFrame != samplesPerFrame)) {
            return 0;
        }
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (b[2] >> 1) & 1;
        // Only a header that passed every check fixes the rate and frame size.
        sampleRate = rate;
        samplesPerFrame = perFrame;
        // Frame bytes = samples / 8 × bitrate / rate + padding. For MPEG 1 at 128 kbps and 44100
        // Hz: 144 × 128000 / 44100 = 417 after integer division, or 418 with the padding bit set.
        return (perFrame / 8) * bitrate / rate + padding;
    }

    final void readMp3() throws IOException {
        // The 64 KiB buffer lets mark/reset peek 48 bytes ahead of each candidate frame without
        // reading the file again.
        InputStream in = new BufferedInputStream(new FileInputStream(path), 65536);
        try {
            // 48 bytes hold the header, an optional CRC, the longest side info and a 4-byte tag:
            // at most 6 + 32 + 4 = 42 bytes.
            byte[] b = new byte[48];
            int pos = 0;
            // An ID3v2 tag before the first frame is skipped.
            in.mark(10);
            if (IOUtils.read(in, b, 0, 10) == 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                // The ID3v2 size is syncsafe: four bytes of 7 bits each, big-endian, not counting
                // the 10-byte header. Flag 0x10 (footer present) adds 10 more.
                int tagSize = ((b[6] & 0x7F) << 21) | ((b[7] & 0x7F) << 14) | ((b[8] & 0x7F) << 7) | (b[9] & 0x7F);
                if ((b[5] & 0x10) != 0) {
                    tagSize += 10;
                }
                // pos tracks the stream's offset in the file. If the file ends inside the tag,
                // skip returns fewer bytes and pos counts only those.
                pos = 10 + (int) IOUtils.skip(in, tagSize);
            } else {
                // No tag: rewind to byte 0 so those bytes are scanned as audio.
                in.reset();
            }
            while (true) {
                // Peek: read up to 48 bytes, then reset, so the stream still points at the
                // candidate's first byte.
                in.mark(b.length);
                int n = IOUtils.read(in, b, 0, b.length);
                in.reset();
                // Fewer than 4 bytes left cannot hold a header, so scanning ends.
                if (n < 4) {
                    break;
                }
                int len = mp3FrameLength(b);
                if (len == 0) {
                    // Not a frame header: look for the next sync one byte on.
                    if (in.read() < 0) {
                        break;
                    }
                    pos++;
                    continue;
                }
                // A frame cut short by the end of the file is not added.
                if (IOUtils.skip(in, len) < len) {
                    break;
                }
                // Channel mode 3 (the top two bits of byte 3) means mono, which shortens the side
                // info.
                boolean mono = ((b[3] >> 6) & 3) == 3;
                boolean mpeg1 = samplesPerFrame == 1152;
                // Side info starts after the 4-byte header, or after 6 bytes when the protection
                // bit is 0 and a 2-byte CRC follows the header.
                int side = (b[1] & 1) == 0 ? 6 : 4;
                int sideLength = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
                // The Xing/Info tag is read from just past the side info. ISO-8859-1 maps each
                // byte to exactly one char.
                String tag = new String(b, side + sideLength, 4, "ISO-8859-1");
                // A Xing/Info header frame at the start carries no audio.
                if (!(numFrames == 0 && (tag.equals("Xing") || tag.equals("Info")))) {
                    // Bit offset of granule 0, channel 0 global_gain within the side info. For
                    // MPEG 1 stereo it is 9 main_data_begin + 3 private + 8 scfsi + 12
                    // part2_3_length + 9 big_values = 41; mono has 5 private bits and 4 scfsi
                    // bits, giving 39.
                    int gainBit = mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31);
                    add(pos, len, bits(b, side * 8 + gainBit, 8));
                }
                // pos advances by the frame length whether or not the frame was recorded.
                pos += len;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Little-endian read of count bytes; with 4 bytes the int result can be negative. For example,
     * bytes 0x44 0xAC 0x00 0x00 give 44100.
     */
    static int le(byte[] b, int off, int count) {
        int v = 0;
        for (int i = count - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    final void readWav() throws IOException {
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        try {
            byte[] h = new byte[12];
            raf.readFully(h);
            // Only a RIFF container of type WAVE is read. Otherwise numFrames stays 0 and read
            // returns null.
            if (!new String(h, 0, 4, "ISO-8859-1").equals("RIFF") || !new String(h, 8, 4, "ISO-8859-1").equals("WAVE")) {
                return;
            }
            long fileLength = raf.length();
            byte[] chunk = new byte[8];
            // Walks the chunk headers (a 4-byte id and a 4-byte little-endian size) while a full
            // header remains in the file.
            while (raf.getFilePointer() + 8 <= fileLength) {
                raf.readFully(chunk);
                String id = new String(chunk, 0, 4, "ISO-8859-1");
                // The mask reads the size as an unsigned 32-bit value.
                long size = le(chunk, 4, 4) & 0xFFFFFFFFL;
                if (id.equals("fmt ")) {
                    wavFmt = new byte[(int) size];
                    raf.readFully(wavFmt);
                    // Chunks are padded to an even length, and the pad byte is not counted in
                    // size.
                    if ((size & 1) != 0) {
                        raf.skipBytes(1);
                    }
                } else if (id.equals("data") && wavFmt != null) {
                    // A data chunk is used only after fmt has been read, since its layout comes
                    // from wavFmt. The first such chunk ends the walk.
                    int dataOffset = (int) raf.getFilePointer();
                    // Clamp to the bytes actually present, so a header size larger than the file
                    // (for example 0xFFFFFFFF) reads only what exists.
                    long dataSize = Math.min(size, fileLength - dataOffset);
                    readWavBlocks(raf, dataOffset, dataSize);
                    return;
                } else {
                    // Any other chunk, including data that comes before fmt, is skipped along with
                    // its pad byte.
                    raf.seek(raf.getFilePointer() + size + (size & 1));
                }
            }
        } finally {
            raf.close();
        }
    }

    final void readWavBlocks(RandomAccessFile raf, int dataOffset, long dataSize) throws IOException {
        // fmt body layout: channels at offset 2, sample rate at 4, block align (bytes per sample
        // frame, all channels) at 12, bits per sample at 14.
        sampleRate = le(wavFmt, 4, 4);
        int blockAlign = le(wavFmt, 12, 2);
        int bitsPerSample = le(wavFmt, 14, 2);
        int channels = le(wavFmt, 2, 2);
        // A zero here would divide by zero below (channels) or never advance done (blockAlign), so
        // the file yields no frame.
        if (sampleRate <= 0 || blockAlign <= 0 || channels <= 0) {
            return;
        }
        samplesPerFrame = WAV_BLOCK;
        // Bytes per channel sample. For 16-bit stereo, blockAlign 4 / 2 channels = 2, and a block
        // is 1152 × 4 = 4608 bytes.
        int bytesPerSample = blockAlign / channels;
        int frameBytes = WAV_BLOCK * blockAlign;
        byte[] buf = new byte[frameBytes];
        long done = 0;
        while (done < dataSize) {
            // Every block is full-size except possibly the last.
            int size = (int) Math.min(frameBytes, dataSize - done);
            // A last block shorter than one sample frame is no frame.
            if (size < blockAlign) {
                break;
            }
            raf.seek(dataOffset + done);
            raf.readFully(buf, 0, size);
            int peak = 0;
            // Samples of all channels are scanned alike, so the peak covers every sample in the
            // block.
            for (int i = 0; i + bytesPerSample <= size; i += bytesPerSample) {
                // 8-bit samples are unsigned; wider ones are signed, and their top two bytes
                // give the level.
                int v = bitsPerSample <= 8 ? ((buf[i] & 0xFF) - 128) << 8
                        : (short) le(buf, i + bytesPerSample - 2, 2);
                // The peak lies in 0..32768. 8-bit samples are shifted onto the same 16-bit scale,
                // so byte 0 becomes -32768 and counts as 32768.
                peak = Math.max(peak, Math.abs(v));
            }
            // Records the block's byte offset in the file and its length, so write can copy it
            // unchanged.
            add((int) (dataOffset + done), size, peak);
            done += size;
        }
    }

    /** Writes frames start (inclusive) to end (exclusive) to out, in the file's own format. */
    public void write(File out, int start, int end) throws IOException {
        // Frames are copied byte for byte from the source. For MP3 the output holds the frames
        // alone, without the ID3 tag or a skipped Xing/Info frame.
        RandomAccessFile in = new RandomAccessFile(path, "r");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out), 65536);
        try {
            int dataLength = 0;
            // Total bytes of the chosen frames. start must be ≤ end, and end ≤ numFrames.
            for (int i = start; i < end; i++) {
                dataLength += sizes[i];
            }
            if (wav) {
                int fmtPad = wavFmt.length & 1;
                // The RIFF size counts everything after its own 8 bytes: "WAVE" (4), the fmt
                // header (8), the fmt body and its pad, the data header (8), and the data and its
                // pad. A 16-byte fmt with 9216 data bytes gives 4 + 8 + 16 + 8 + 9216 = 9252.
                int riffSize = 4 + 8 + wavFmt.length + fmtPad + 8 + dataLength + (dataLength & 1);
                os.write(new byte[]{'R', 'I', 'F', 'F'});
                writeLe(os, riffSize);
                os.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                writeLe(os, wavFmt.length);
                os.write(wavFmt);
                // Pads the fmt body to an even length, the same rule readWav skips over.
                if (fmtPad != 0) {
                    os.write(0);
                }
                os.write(new byte[]{'d', 'a', 't', 'a'});
                // The data size excludes its pad byte, which is written after the frames.
                writeLe(os, dataLength);
            }
            byte[] buf = new byte[65536];
            for (int i = start; i < end; i++) {
                in.seek(offsets[i]);
                int left = sizes[i];
                while (left > 0) {
                    // RandomAccessFile.read may return fewer bytes than asked, so each frame is
                    // copied in a loop.
                    int n = in.read(buf, 0, Math.min(buf.length, left));
                    if (n < 0) {
                        throw new IOException("file shorter than its frames");
                    }
                    os.write(buf, 0, n);
                    left -= n;
                }
            }
            if (wav && (dataLength & 1) != 0) {
                os.write(0);
            }
        } finally {
            os.close();
            in.close();
        }
    }

    /**
     * Writes v as 4 little-endian bytes, the byte order RIFF uses.
     */
    static void writeLe(OutputStream os, int v) throws IOException {
        os.write(v & 0xFF);
        os.write((v >> 8) & 0xFF);
        os.write((v >> 16) & 0xFF);
        os.write((v >> 24) & 0xFF);
    }
}
