/*
 * Decodes a GIF on its own thread into a linked list of full-screen frames, each a bitmap of the
 * composed logical screen plus its delay. run reads the whole input into memory, and decode then
 * walks the blocks. A graphic control extension sets the disposal, transparency and delay for the
 * next image only. Each image is LZW-decoded, drawn over the screen after the previous image's
 * disposal is undone, and appended as a frame. The frame list, frameCount and finished are shared
 * with readers under the object's lock, so next works while decoding continues, and free stops
 * callbacks and drops the frames.
 */
package com.fenvolio.myzx.gifview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF 解码线程：把每一帧合成为整幅画面（GifFrame，延迟为毫秒），通过 GifAction.parseOk 报告进度：
 * 第一帧 parseOk(true,1)，之后每帧 parseOk(true,k)，全部完成 parseOk(true,-1)，失败 parseOk(false,-1)
 */
public class GifDecoder extends Thread {
    public static final int STATUS_OK = 0;
    /** 格式错误 */
    public static final int STATUS_FORMAT_ERROR = 1;
    /** 打开失败 */
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * The LZW dictionary holds at most 4096 entries, the count that 12-bit codes can address.
     */
    private static final int MAX_CODES = 4096;

    /** 逻辑屏幕的宽高 */
    public int width;
    public int height;

    private InputStream in;
    private byte[] data;
    private int pos;
    private GifAction action;
    /**
     * volatile because free runs on another thread, and the decoding loop and callbacks check this
     * flag without the lock.
     */
    private volatile boolean freed;
    private int status = STATUS_OK;

    private GifFrame firstFrame;
    private GifFrame lastFrame;
    private GifFrame currentFrame;
    private int frameCount;
    /**
     * Set once decoding stops; until then next stays on the last decoded frame instead of wrapping
     * to the first.
     */
    private boolean finished;

    // Global colour table and the graphic control extension of the next image.
    private int[] globalColors;
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;

    // The composed screen, and what the last image asked to be done with it.
    private int[] screen;
    private int[] savedScreen;
    private int lastDisposal;
    private int lastX, lastY, lastW, lastH;

    public GifDecoder(byte[] data, GifAction action) {
        this.data = data;
        this.action = action;
    }

    public GifDecoder(InputStream is, GifAction action) {
        this.in = is;
        this.action = action;
    }

    @Override
    public void run() {
        // A decoder built from a stream reads its bytes here, on the decoding thread, not in the
        // caller's.
        if (data == null) {
            data = readAll(in);
        }
        if (data == null) {
            fail(STATUS_OPEN_ERROR);
            return;
        }
        try {
            // Any read past the end of data throws IndexOutOfBoundsException, so a cut-off file
            // ends decoding without failing it, and the frames already appended remain.
            decode();
        } catch (IndexOutOfBoundsException e) {
            // Truncated data: keep what was decoded.
        }
        // Drops the encoded bytes once decoding no longer needs them.
        data = null;
        synchronized (this) {
            finished = true;
        }
        // A file that produced no frame, whether from a bad signature, a zero screen size or
        // truncation, reports a format error; otherwise completion is reported with -1 unless
        // freed.
        if (frameCount == 0) {
            fail(STATUS_FORMAT_ERROR);
        } else if (!freed) {
            action.parseOk(true, -1);
        }
    }

    public int getStatus() {
        return status;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    /**
     * 第一帧的图片，还没有帧时为 null
     */
    public synchronized Bitmap getImage() {
        return firstFrame == null ? null : firstFrame.image;
    }

    /**
     * 下一帧：第一次为第一帧；解码完成后最后一帧之后回到第一帧，解码中则停在已解出的最后一帧
     */
    public synchronized GifFrame next() {
        if (currentFrame == null) {
            currentFrame = firstFrame;
        } else if (currentFrame.nextFrame != null) {
            currentFrame = currentFrame.nextFrame;
        } else if (finished) {
            currentFrame = firstFrame;
        }
        return currentFrame;
    }

    /**
     * 停止回调并释放帧
     */
    public void free() {
        // Set before taking the lock so a running decode stops at its next check; readImage checks
        // it under the lock before appending, so no frame is added after the list is cleared.
        freed = true;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            firstFrame = null;
            lastFrame = null;
            currentFrame = null;
        }
    }

    private void fail(int status) {
        this.status = status;
        if (!freed) {
            action.parseOk(false, -1);
        }
    }

    private static byte[] readAll(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int readByte() {
        // Masks to 0..255 because Java bytes are signed.
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        // 16-bit values are stored little-endian: bytes 0x2C then 0x01 give 300.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int entries) {
        int[] colors = new int[entries];
        for (int i = 0; i < entries; i++) {
            // Packs each RGB triple into an opaque ARGB int.
            colors[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    /** Skips a chain of data sub-blocks up to and including the empty terminator. */
    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            // Only advances pos, which can pass data.length; the next readByte then throws.
            pos += size;
        }
    }

    private void decode() {
        // Data that does not start with GIF leaves zero frames, which run reports as a format
        // error.
        String signature = new String(data, 0, Math.min(6, data.length));
        if (!signature.startsWith("GIF")) {
            return;
        }
        pos = 6;
        // Logical screen descriptor
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low three bits give a table of 2^(n+1) entries: 7 gives 256 and 0 gives 2.
            globalColors = readColorTable(2 << (packed & 0x07));
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        // The screen starts all zero, which is transparent, and keeps every image's pixels, so
        // later frames build on earlier ones.
        screen = new int[width * height];
        // Checking freed before each block lets free end decoding early.
        while (!freed) {
            int code = readByte();
            // 0x2C starts an image descriptor and 0x21 an extension; only the graphic control
            // extension, label 0xF9, is used, and the other extensions are skipped.
            if (code == 0x2C) {
                if (!readImage()) {
                    return;
                }
            } else if (code == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readGraphicControl();
                } else {
                    skipBlocks();
                }
            } else {
                // 0x3B is the trailer; anything else means the rest can't be read.
                return;
            }
        }
    }

    private void readGraphicControl() {
        readByte(); // block size, always 4
        int packed = readByte();
        // Disposal sits in bits 2 to 4 of the packed byte, and the transparency flag in bit 0.
        disposal = (packed >> 2) & 0x07;
        transparency = (packed & 0x01) != 0;
        delay = readShort() * 10; // 1/100 s to ms
        transIndex = readByte();
        skipBlocks();
    }

    /**
     * @return false when the image can't be drawn (no colour table or a bad code size)
     */
    private boolean readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        // A flagged local table applies to this image only; otherwise the global table is used,
        // and if neither exists the image is rejected below.
        int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 0x07)) : globalColors;
        int minCodeSize = readByte();
        byte[] pixels = new byte[iw * ih];
        // pixels holds one colour index per pixel, row by row in stored order; decoded can be less
        // than its length when the data ends early.
        int decoded = decodeLzw(minCodeSize, pixels);
        if (colors == null || minCodeSize < 1 || minCodeSize > 11) {
            return false;
        }

        // Undo what the previous image asked for before drawing this one.
        if (lastDisposal == 2) {
            // Disposal 2 clears the previous image's rectangle; disposal 3 restores the screen as
            // it was before that image was drawn.
            fill(lastX, lastY, lastW, lastH);
        } else if (lastDisposal == 3 && savedScreen != null) {
            System.arraycopy(savedScreen, 0, screen, 0, screen.length);
        }
        if (disposal == 3) {
            // The snapshot is taken before drawing, so the next image can return to the screen
            // without this one.
            savedScreen = screen.clone();
        }
        draw(pixels, decoded, colors, ix, iy, iw, ih, interlaced);
        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;

        // Each frame copies the whole width x height screen, not just this image's rectangle.
        GifFrame frame = new GifFrame(Bitmap.createBitmap(screen, width, height,
                Bitmap.Config.ARGB_8888), delay);
        // The graphic control extension applies to one image only.
        disposal = 0;
        transparency = false;
        delay = 0;
        int index;
        // Appending and counting share the lock used by next, getFrameCount and free.
        synchronized (this) {
            if (freed) {
                return false;
            }
            if (firstFrame == null) {
                firstFrame = frame;
            } else {
                lastFrame.nextFrame = frame;
            }
            lastFrame = frame;
            index = ++frameCount;
        }
        // Called outside the lock; index is 1 for the first frame.
        action.parseOk(true, index);
        return true;
    }

    /** Clears a rectangle of the screen to transparent (disposal "restore to background"). */
    private void fill(int x, int y, int w, int h) {
        // Clamped to the screen, so a rectangle partly outside it clears only the overlap.
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
                screen[row * width + col] = 0;
            }
        }
    }

    private void draw(byte[] pixels, int decoded, int[] colors, int ix, int iy, int iw, int ih,
                      boolean interlaced) {
        int pass = 0;
        int step = 8;
        int line = 0;
        // i counts rows in stored order; row is where that row lands in the image.
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 1:
                            line = 4;
                            break;
                        case 2:
                            line = 2;
                            step = 4;
                            break;
                        default:
                            line = 1;
                            step = 2;
                            break;
                    }
                }
                row = line;
                line += step;
            }
            int y = iy + row;
            if (y < 0 || y >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int src = i * iw + col;
                int x = ix + col;
                // Pixels past decoded, and those off the screen, leave the screen as it was.
                if (src >= decoded || x < 0 || x >= width) {
                    continue;
                }
                int index = pixels[src] & 0xFF;
                // Transparent pixels are skipped, so the earlier screen shows through.
                if (transparency && index == transIndex) {
                    continue;
                }
                // An index beyond the colour table is drawn as opaque black.
                screen[y * width + x] = index < colors.length ? colors[index] : 0xFF000000;
            }
        }
    }

    /**
     * LZW-decodes the image's data sub-blocks into colour indexes.
     *
     * @return how many pixels were decoded
     */
    private int decodeLzw(int minCodeSize, byte[] pixels) {
        // Gather the sub-blocks into one run of bytes.
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            blocks.write(data, pos, size);
            pos += size;
        }
        if (pos > data.length) {
            throw new IndexOutOfBoundsException("truncated image data");
        }
        if (minCodeSize < 1 || minCodeSize > 11) {
            return 0;
        }
        byte[] codes = blocks.toByteArray();
        // Example: minCodeSize 8 gives clear code 256, end code 257, first new code 258, and 9-bit
        // codes.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // Codes below clear stand for single indexes; prefix -1 marks them as roots.
        for (int i = 0; i < clear; i++) {
            prefix[i] = -1;
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int nextCode = clear + 2;
        int oldCode = -1;
        int first = 0;
        int out = 0;
        int bits = 0;
        int bitCount = 0;
        int byteIndex = 0;
        // Stops when pixels is full, the end code arrives, the bytes run out or a code is invalid;
        // the return value is the count written so far.
        while (out < pixels.length) {
            // Codes are packed least significant bit first.
            while (bitCount < codeSize) {
                if (byteIndex >= codes.length) {
                    return out;
                }
                // New bytes go above the bits still pending, so one code can span two or three
                // bytes.
                bits |= (codes[byteIndex++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>= codeSize;
            bitCount -= codeSize;

            // A clear code resets the code size and forgets every entry added so far; the next
            // code must then be a root.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                nextCode = clear + 2;
                oldCode = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear is output directly and adds no entry.
            if (oldCode == -1) {
                if (code >= clear) {
                    return out;
                }
                pixels[out++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            if (code >= nextCode) {
                if (code > nextCode) {
                    return out; // not a code the encoder could have sent
                }
                // The code being defined right now: the previous string plus its first byte.
                stack[top++] = (byte) first;
                code = oldCode;
            }
            // Walks the prefix chain from the string's last index back to its root; popping the
            // stack then yields the indexes in forward order.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            // first is the string's leading index, needed for the new entry and for a later code
            // that is not yet defined.
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // Stops at the end of the pixel buffer; any surplus indexes are dropped.
            while (top > 0 && out < pixels.length) {
                pixels[out++] = stack[--top];
            }
            // Adds the previous string plus this string's first index; once 4096 entries exist,
            // the table stops growing until a clear code.
            if (nextCode < MAX_CODES) {
                prefix[nextCode] = (short) oldCode;
                suffix[nextCode] = (byte) first;
                nextCode++;
                // Widens codes when the next one would not fit: with 9 bits, adding code 511 makes
                // nextCode 512, so reading moves to 10 bits, with 12 as the cap.
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            oldCode = inCode;
        }
        return out;
    }
}
