package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plays animated GIF files: every frame is decoded (LZW) and composited onto the logical screen
 * up front; getImage() then steps through the frames with the file's delays.
 */
public final class SoftDecoder {
	private final byte[] data;
	int width, height;
	int frameCount;
	int[] delays;
	Image[] frames;
	int current;
	long shownAt;

	// canvas and the frame being decoded
	private int[] canvas;
	private int[] colors;
	private int left, top, frameWidth, frameHeight, transparent;
	private boolean interlaced;

	public SoftDecoder(byte[] data) {
		this.data = data;
	}

	/** True for a GIF with more than one image frame. */
	public static boolean isSupported(byte[] data) {
		try {
			// 13 bytes are the signature, version and logical screen descriptor. Exceptions from a
			// truncated file mean "not supported".
			return data.length > 13 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F'
					&& walk(data, null) > 1;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public final boolean init() {
		try {
			// The first walk only counts frames, so the arrays can be sized before any decoding.
			this.frameCount = walk(this.data, null);
			if (this.frameCount == 0)
				return false;
			this.width = u16(this.data, 6);
			this.height = u16(this.data, 8);
			this.delays = new int[this.frameCount];
			this.frames = new Image[this.frameCount];
			// One ARGB pixel per logical screen pixel. It starts all zero, so anything no frame
			// paints stays transparent.
			this.canvas = new int[this.width * this.height];
			walk(this.data, this);
			// The canvas is only needed while frames are built.
			this.canvas = null;
			this.current = 0;
			this.shownAt = 0;
			return true;
		} catch (RuntimeException e) {
		} catch (OutOfMemoryError e) {
		}
		// Malformed data or running out of memory drops every frame decoded so far.
		this.frames = null;
		this.canvas = null;
		return false;
	}

	/** The current frame; moves to the next one once the current one's delay has passed. */
	public final Image getImage() {
		long now = System.currentTimeMillis();
		// 0 means no frame has been shown yet, so the first call starts the clock without
		// advancing.
		if (this.shownAt == 0) {
			this.shownAt = now;
		} else if (now - this.shownAt >= this.delays[this.current]) {
			this.current = (this.current + 1) % this.frameCount;
			this.shownAt = now;
		}
		return this.frames[this.current];
	}

	/** Decodes the LZW data at p onto the canvas, stores the frame, then applies the disposal. */
	private void addFrame(byte[] d, int p, int index, int delay, int disposal) {
		int min = d[p++];
		// With at most 11, the clear and end codes (2048, 2049 at most) fit below the 4096-entry
		// table.
		if (min < 1 || min > 11)
			throw new IllegalArgumentException();
		// For min 8: clear 256, end 257, the first free code 258, and codes start at 9 bits.
		int clear = 1 << min, size = min + 1, avail = clear + 2, old = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// The longest chain is 4096 bytes, plus one for the first byte pushed when a code is not
		// yet in the table.
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		int acc = 0, bits = 0, rem = 0;
		int w = this.frameWidth, x = 0, y = 0, pass = 0, step = this.interlaced ? 8 : 1;
		for (;;) {
			// next code from the data sub-blocks
			while (bits < size) {
				// A zero-length sub-block ends the data. The bits stay short and the outer loop
				// stops.
				if (rem == 0 && (rem = d[p++] & 0xff) == 0)
					break;
				acc |= (d[p++] & 0xff) << bits;
				bits += 8;
				rem--;
			}
			if (bits < size)
				break;
			// Codes are packed starting from the lowest bit.
			int code = acc & ((1 << size) - 1);
			acc >>>= size;
			bits -= size;
			if (code == clear) {
				size = min + 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1)
				break;
			int in = code, sp = 0;
			// A code that is not yet in the table is the old code's string followed by its own
			// first byte.
			if (old != -1 && code >= avail) {
				stack[sp++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[sp++] = (byte) first;
			// Once the table holds 4096 entries, nothing is added and codes stay 12 bits until the
			// next clear.
			if (old != -1 && avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				// The code width grows when the next free code needs another bit, up to 12.
				if (++avail == 1 << size && size < 12)
					size++;
			}
			old = in;
			// pixels out, skipping the transparent index and anything off the canvas
			while (sp > 0 && y < this.frameHeight) {
				int c = stack[--sp] & 0xff, cx = this.left + x, cy = this.top + y;
				if (c != this.transparent && cx < this.width && cy < this.height)
					this.canvas[cy * this.width + cx] = this.colors[c];
				if (++x == w) {
					x = 0;
					y += step;
					// Interlaced rows: 0 step 8, then 4 step 8, 2 step 4, 1 step 2. The while loop
					// skips any pass that has no rows in a short frame.
					while (this.interlaced && y >= this.frameHeight && pass < 3) {
						pass++;
						y = 8 >> pass;
						step = 16 >> pass;
					}
				}
			}
		}
		// Each frame is a copy of the whole composited canvas, taken before disposal.
		this.frames[index] = Image.createRGBImage(this.canvas, this.width, this.height, true);
		this.delays[index] = delay;
		// Disposal 2 clears the frame's rectangle to transparent. Every other disposal leaves the
		// canvas as drawn.
		if (disposal == 2)
			for (y = 0; y < this.frameHeight && this.top + y < this.height; y++)
				for (x = 0; x < w && this.left + x < this.width; x++)
					this.canvas[(this.top + y) * this.width + this.left + x] = 0;
	}

	private static int u16(byte[] d, int p) {
		// Little-endian.
		return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
	}

	/** Returns the position after the data sub-blocks starting at p. */
	private static int skipBlocks(byte[] d, int p) {
		int n;
		// Each sub-block is a length byte followed by that many bytes. A zero length ends the run.
		while ((n = d[p++] & 0xff) != 0)
			p += n;
		return p;
	}

	private static int[] readColors(byte[] d, int p, int n) {
		// Always 256 entries, so any 8-bit index from the LZW data is in range. Unused entries are
		// 0.
		int[] c = new int[256];
		for (int i = 0; i < n; i++, p += 3)
			c[i] = 0xff000000 | (d[p] & 0xff) << 16 | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff);
		return c;
	}

	/**
	 * Walks the GIF's blocks and returns the number of image frames; with a decoder, also decodes
	 * each frame into it.
	 */
	private static int walk(byte[] d, SoftDecoder dec) {
		if (d[3] != '8' || (d[4] != '7' && d[4] != '9') || d[5] != 'a')
			throw new IllegalArgumentException();
		int p = 13;
		int[] global = null;
		if ((d[10] & 0x80) != 0) {
			// 2 << N entries: N = 2 gives 8 colours, 3 bytes each.
			int n = 2 << (d[10] & 7);
			if (dec != null)
				global = readColors(d, p, n);
			p += 3 * n;
		}
		int frames = 0, delay = 0, disposal = 0, transparent = -1;
		for (;;) {
			// Running out of data counts as the trailer, so a file without 0x3b still yields its
			// frames.
			int b = p < d.length ? d[p++] & 0xff : 0x3b;
			if (b == 0x3b)
				return frames;
			if (b == 0x21) {
				// Graphic control extension. Its values apply only to the next image and are reset
				// after it.
				if ((d[p] & 0xff) == 0xf9 && (d[p + 1] & 0xff) >= 4) {
					disposal = (d[p + 2] >> 2) & 7;
					// Delay is in hundredths of a second: 5 becomes 50 ms.
					delay = u16(d, p + 3) * 10;
					transparent = (d[p + 2] & 1) != 0 ? d[p + 5] & 0xff : -1;
				}
				p = skipBlocks(d, p + 1);
			} else if (b == 0x2c) {
				// q points at left, top, width and height, and byte 8 holds the flags.
				int q = p, flags = d[p + 8];
				int[] colors = global;
				p += 9;
				if ((flags & 0x80) != 0) {
					int n = 2 << (flags & 7);
					if (dec != null)
						colors = readColors(d, p, n);
					p += 3 * n;
				}
				if (dec != null) {
					if (colors == null)
						throw new IllegalArgumentException();
					dec.colors = colors;
					dec.left = u16(d, q);
					dec.top = u16(d, q + 2);
					dec.frameWidth = u16(d, q + 4);
					dec.frameHeight = u16(d, q + 6);
					dec.interlaced = (flags & 0x40) != 0;
					dec.transparent = transparent;
					// A delay of 0 is played as 100 ms.
					dec.addFrame(d, p, frames, delay == 0 ? 100 : delay, disposal);
				}
				// p + 1 skips the LZW minimum code size byte.
				p = skipBlocks(d, p + 1);
				frames++;
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				throw new IllegalArgumentException();
			}
		}
	}
}
