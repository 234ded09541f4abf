/*
 * Decodes a baseline JPEG from a stream directly into an ImageViewer, scaling it down as it goes.
 * decode() walks the markers in order, storing quantization tables, Huffman tables, the restart
 * interval and the frame header in fields. At the first SOS it runs decodeScan, which pulls
 * entropy-coded bits through readBit, decodeHuffman and receive and turns each block into samples
 * with idct. After each MCU row it writes the output pixels that row covers. setMaxSize must be
 * called before decode for scaling to apply, and getProgress reports the percentage of MCU rows
 * done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Baseline (SOF0/SOF1) Huffman JPEG decoder, grey or YCbCr with any sampling factors. It decodes one
 * MCU row at a time and hands the output rows it covers, scaled down to the max size, to the viewer.
 */
public final class JpegDecoder {
	// zigzag index -> natural (row-major) index
	private static final int[] ZIGZAG = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12,
			19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29,
			22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };
	// IDCT basis: COS[x * 8 + u] = C(u) / 2 * cos((2x + 1) u pi / 16), scaled by 4096
	private static final int[] COS = new int[64];

	static {
		for (int x = 0; x < 8; x++)
			for (int u = 0; u < 8; u++)
				COS[x * 8 + u] = (int) Math.floor((u == 0 ? 0.35355339059327373 : 0.5)
						* Math.cos((2 * x + 1) * u * Math.PI / 16) * 4096 + 0.5);
	}

	/**
	 * With the default of 32767 per side, an image is only scaled when it is larger than that.
	 */
	private int maxWidth = 0x7fff;
	private int maxHeight = 0x7fff;
	private int progress;

	private InputStream in;
	/**
	 * buf is the read-ahead buffer; bitBuf and bitCount hold the current entropy byte and the bits
	 * still unread in it.
	 */
	private final byte[] buf = new byte[4096];
	private int bufPos, bufLen;
	/**
	 * marker is a marker met inside entropy data, 0 if none; while it is set, readBit feeds zero
	 * bits.
	 */
	private int bitBuf, bitCount, marker;

	/**
	 * Tables are indexed by table id 0..3, and their values are kept in zigzag (file) order.
	 */
	private final int[][] quant = new int[4][];
	// per table (class * 4 + id): [1..16] max code per length, [19..34] value offset per length, [35..] values
	private final int[][] huff = new int[8][];
	private int restartInterval;
	private final int[] tmp = new int[64];

	/**
	 * A count of 0 means no frame header has been read yet.
	 */
	private int width, height, count, hmax, vmax;
	private final int[] compId = new int[3];
	private final int[] compH = new int[3];
	private final int[] compV = new int[3];
	private final int[] compQ = new int[3];

	public JpegDecoder() {
	}

	public final void setMaxSize(int w, int h) {
		this.maxWidth = w;
		this.maxHeight = h;
	}

	public final int getProgress() {
		return this.progress;
	}

	public final void decode(InputStream in, ImageViewer out) throws IOException {
		this.in = in;
		this.bufPos = this.bufLen = this.count = this.progress = 0;
		try {
			if (readByte() != 0xff || readByte() != 0xd8)
				throw new IOException("not a JPEG file");
			for (;;) {
				int m = readMarker();
				if (m == 0xd9)
					throw new IOException("JPEG has no image");
				// The segment length counts its own two bytes.
				int len = readWord() - 2;
				if (m == 0xdb) {
					while (len > 0) {
						int pq = readByte();
						int[] q = new int[64];
						for (int i = 0; i < 64; i++)
							q[i] = (pq >> 4) != 0 ? readWord() : readByte();
						this.quant[pq & 3] = q;
						len -= (pq >> 4) != 0 ? 129 : 65;
					}
				} else if (m == 0xc4) {
					// One DHT segment can hold several tables.
					while (len > 0)
						len -= readHuffman();
				} else if (m == 0xdd) {
					this.restartInterval = readWord();
				} else if (m == 0xc0 || m == 0xc1) {
					readFrame();
				} else if (m == 0xda) {
					if (this.count == 0)
						throw new IOException("JPEG has no frame");
					decodeScan(out);
					// Only the first scan is decoded.
					return;
				} else if (m == 0xc2 || m == 0xc6 || m == 0xca || m == 0xce) {
					throw new IOException("progressive JPEG not supported");
				} else if (m >= 0xc3 && m <= 0xcf && m != 0xc8 && m != 0xcc) {
					throw new IOException("unsupported JPEG");
				} else {
					// APPn, COM and other segments are skipped by their length.
					while (len-- > 0)
						readByte();
				}
			}
		} catch (RuntimeException e) {
			// Index or arithmetic errors caused by malformed data are reported as a corrupt file.
			throw new IOException("corrupt JPEG");
		}
	}

	private int readByte() throws IOException {
		if (this.bufPos == this.bufLen) {
			this.bufLen = this.in.read(this.buf, 0, this.buf.length);
			this.bufPos = 0;
			if (this.bufLen <= 0) {
				this.bufLen = 0;
				throw new IOException("unexpected end of JPEG");
			}
		}
		return this.buf[this.bufPos++] & 0xff;
	}

	private int readWord() throws IOException {
		return (readByte() << 8) | readByte();
	}

	private int readMarker() throws IOException {
		if (readByte() != 0xff)
			throw new IOException("corrupt JPEG");
		int m;
		// Extra 0xFF fill bytes before a marker code are skipped.
		while ((m = readByte()) == 0xff)
			;
		return m;
	}

	/** Reads one Huffman table and returns the bytes it took. */
	private int readHuffman() throws IOException {
		int tc = readByte();
		int[] counts = new int[17];
		int n = 0;
		for (int l = 1; l <= 16; l++)
			n += counts[l] = readByte();
		int[] t = new int[35 + n];
		int code = 0, k = 0;
		// Builds a canonical code: t[l] is the largest code of length l (-1 if none) and t[18 + l]
		// maps a code to its value index. With counts 0, 2, 1: codes 00 and 01 map to values 0 and
		// 1, and code 100 gives t[21] = 2 - 4 = -2, so index -2 + 4 = 2.
		for (int l = 1; l <= 16; l++) {
			t[18 + l] = k - code;
			code += counts[l];
			k += counts[l];
			t[l] = counts[l] > 0 ? code - 1 : -1;
			code <<= 1;
		}
		for (int i = 0; i < n; i++)
			t[35 + i] = readByte();
		// DC tables go to slots 0..3 and AC tables to 4..7.
		this.huff[((tc >> 4) & 1) * 4 + (tc & 3)] = t;
		// 1 class/id byte, 16 count bytes and n value bytes.
		return 17 + n;
	}

	private void readFrame() throws IOException {
		if (readByte() != 8)
			throw new IOException("only 8-bit JPEG supported");
		this.height = readWord();
		this.width = readWord();
		this.count = readByte();
		if (this.count != 1 && this.count != 3)
			throw new IOException("unsupported JPEG colour format");
		if (this.width == 0 || this.height == 0)
			throw new IOException("corrupt JPEG");
		this.hmax = 1;
		this.vmax = 1;
		for (int c = 0; c < this.count; c++) {
			this.compId[c] = readByte();
			int hv = readByte();
			// a lone component is one block per MCU whatever its factors
			this.compH[c] = this.count == 1 ? 1 : hv >> 4;
			this.compV[c] = this.count == 1 ? 1 : hv & 15;
			this.compQ[c] = readByte() & 3;
			if (this.compH[c] < 1 || this.compH[c] > 4 || this.compV[c] < 1 || this.compV[c] > 4)
				throw new IOException("corrupt JPEG");
			this.hmax = Math.max(this.hmax, this.compH[c]);
			this.vmax = Math.max(this.vmax, this.compV[c]);
		}
	}

	private void decodeScan(ImageViewer out) throws IOException {
		int ns = readByte();
		if (ns != this.count)
			throw new IOException("multi-scan JPEG not supported");
		int[] order = new int[ns];
		int[][] dc = new int[ns][];
		int[][] ac = new int[ns][];
		for (int i = 0; i < ns; i++) {
			int id = readByte();
			int t = readByte();
			int c = 0;
			while (c < this.count - 1 && this.compId[c] != id)
				c++;
			order[i] = c;
			dc[i] = this.huff[(t >> 4) & 3];
			ac[i] = this.huff[4 + (t & 3)];
			if (dc[i] == null || ac[i] == null || this.quant[this.compQ[c]] == null)
				throw new IOException("corrupt JPEG");
		}
		// Skips spectral start, spectral end and the approximation byte, which are unused in a
		// baseline scan.
		readByte();
		readByte();
		readByte();

		int mcuW = 8 * this.hmax, mcuH = 8 * this.vmax;
		// Counts round up: with width 100 and hmax 2, mcuW is 16 and mcusX is 7.
		int mcusX = (this.width + mcuW - 1) / mcuW;
		int mcusY = (this.height + mcuH - 1) / mcuH;
		int outW = this.width, outH = this.height;
		if (outW > this.maxWidth || outH > this.maxHeight) {
			// Fits inside the maximum keeping the aspect ratio, comparing cross-products as long
			// to avoid overflow. 4000x3000 into 240x320 gives 1,280,000 > 720,000, so the output
			// is 240x180.
			if ((long) this.width * this.maxHeight > (long) this.height * this.maxWidth) {
				outW = this.maxWidth;
				outH = (int) ((long) this.height * this.maxWidth / this.width);
			} else {
				outH = this.maxHeight;
				outW = (int) ((long) this.width * this.maxHeight / this.height);
			}
			outW = Math.max(outW, 1);
			outH = Math.max(outH, 1);
		}
		out.setSize(outW, outH);
		// source column of each output column, per component
		int[][] cols = new int[this.count][outW];
		// Each plane holds one MCU row of a component and is overwritten for every row.
		byte[][] planes = new byte[this.count][];
		int[] stride = new int[this.count];
		for (int c = 0; c < this.count; c++) {
			stride[c] = mcusX * this.compH[c] * 8;
			planes[c] = new byte[stride[c] * this.compV[c] * 8];
			for (int x = 0; x < outW; x++)
				cols[c][x] = (int) ((2L * x + 1) * this.width / (2 * outW)) * this.compH[c] / this.hmax;
		}
		int[] pred = new int[ns];
		int[] blk = new int[64];
		this.bitCount = 0;
		this.marker = 0;
		int mcu = 0, oy = 0;
		for (int my = 0; my < mcusY; my++) {
			for (int mx = 0; mx < mcusX; mx++, mcu++) {
				if (this.restartInterval > 0 && mcu > 0 && mcu % this.restartInterval == 0) {
					// If readBit has not already stopped on the RSTn marker, scan forward to it.
					// Then clear the bit buffer and the DC predictors.
					if (this.marker == 0)
						while (readByte() != 0xff || (this.marker = readByte()) < 0xd0 || this.marker > 0xd7)
							;
					this.marker = 0;
					this.bitCount = 0;
					for (int i = 0; i < ns; i++)
						pred[i] = 0;
				}
				for (int i = 0; i < ns; i++) {
					int c = order[i];
					int[] q = this.quant[this.compQ[c]];
					for (int by = 0; by < this.compV[c]; by++)
						for (int bx = 0; bx < this.compH[c]; bx++) {
							for (int k = 1; k < 64; k++)
								blk[k] = 0;
							int s = decodeHuffman(dc[i]);
							// A DC value is coded as the difference from the previous block of the
							// same component.
							pred[i] += s == 0 ? 0 : receive(s);
							blk[0] = pred[i] * q[0];
							for (int k = 1; k < 64; k++) {
								int rs = decodeHuffman(ac[i]);
								s = rs & 15;
								if (s == 0) {
									// Code 0x00 ends the block; 0xF0 skips 16 zeros (15 here plus
									// the loop's step).
									if (rs != 0xf0)
										break;
									k += 15;
								} else {
									k += rs >> 4;
									// k is the zigzag position: the coefficient is dequantized
									// with q[k] and stored at its natural index.
									blk[ZIGZAG[k]] = receive(s) * q[k];
								}
							}
							// Block (bx, by) of MCU mx goes to row by * 8 and column (mx * compH +
							// bx) * 8 of the plane.
							idct(blk, planes[c], (by * 8) * stride[c] + (mx * this.compH[c] + bx) * 8, stride[c]);
						}
				}
			}
			// emit the output rows whose source row lies in this MCU row
			int y0 = my * mcuH;
			int sy;
			// Output rows are sampled at their centres and emitted while their source row lies in
			// the current MCU row. sy grows with oy, so each row is written exactly once: height
			// 100 and outH 50 give sy = 1 for oy = 0.
			while (oy < outH && (sy = (int) ((2L * oy + 1) * this.height / (2 * outH))) < y0 + mcuH) {
				sy -= y0;
				for (int x = 0; x < outW; x++) {
					// The row is scaled to the component's vertical resolution.
					int yy = planes[0][sy * this.compV[0] / this.vmax * stride[0] + cols[0][x]] & 0xff;
					if (this.count == 1) {
						out.setPixel(x, oy, yy * 0x010101);
						continue;
					}
					int cb = (planes[1][sy * this.compV[1] / this.vmax * stride[1] + cols[1][x]] & 0xff) - 128;
					int cr = (planes[2][sy * this.compV[2] / this.vmax * stride[2] + cols[2][x]] & 0xff) - 128;
					// Standard JFIF conversion in 16.16 fixed point, with 32768 added for
					// rounding.
					yy = (yy << 16) + 32768;
					out.setPixel(x, oy, clamp((yy + 91881 * cr) >> 16) << 16
							| clamp((yy - 22554 * cb - 46802 * cr) >> 16) << 8 | clamp((yy + 116130 * cb) >> 16));
				}
				oy++;
			}
			this.progress = (my + 1) * 100 / mcusY;
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	private int readBit() throws IOException {
		if (this.bitCount == 0) {
			int b = 0;
			if (this.marker == 0) {
				b = readByte();
				// 0xFF followed by 0x00 is a stuffed data byte, so b stays 0xFF.
				if (b == 0xff) {
					int m = readByte();
					// a marker inside the data ends it: zeros follow
					if (m != 0) {
						this.marker = m;
						b = 0;
					}
				}
			}
			this.bitBuf = b;
			this.bitCount = 8;
		}
		return (this.bitBuf >> --this.bitCount) & 1;
	}

	private int decodeHuffman(int[] t) throws IOException {
		int code = readBit();
		int l = 1;
		// Lengthens the code one bit at a time until it is no larger than the largest code of that
		// length; more than 16 bits means corrupt data.
		while (code > t[l]) {
			code = (code << 1) | readBit();
			if (++l > 16)
				throw new IOException("corrupt JPEG");
		}
		return t[35 + t[18 + l] + code];
	}

	/** Reads s bits and extends them to a signed value. */
	private int receive(int s) throws IOException {
		int v = 0;
		for (int i = 0; i < s; i++)
			v = (v << 1) | readBit();
		// Negative values have a leading 0 bit: for s = 3, v = 2 gives 2 - 8 + 1 = -5, while v = 5
		// stays 5.
		return v < (1 << (s - 1)) ? v - (1 << s) + 1 : v;
	}

	/** Separable integer IDCT of blk (natural order) into out, level shifted and clamped. */
	private void idct(int[] blk, byte[] out, int off, int stride) {
		int[] tmp = this.tmp;
		for (int u = 0; u < 8; u++)
			for (int y = 0; y < 8; y++) {
				int s = 0;
				for (int v = 0; v < 8; v++)
					s += COS[y * 8 + v] * blk[v * 8 + u];
				// Each pass multiplies by COS scaled by 4096, so the two passes carry 2^24 in
				// total. It is removed here as 2^9 and in the row pass as 2^15, both rounded.
				tmp[y * 8 + u] = (s + 256) >> 9;
			}
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				int s = 0;
				for (int u = 0; u < 8; u++)
					s += COS[x * 8 + u] * tmp[y * 8 + u];
				// Adds 128 to undo the level shift, then clamps to one byte.
				out[off + y * stride + x] = (byte) clamp(((s + 16384) >> 15) + 128);
			}
	}
}
