package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.jcraft.jzlib.InflaterInputStream;

/**
 * An entry of a zip archive. open() reads the central directory into a tree: the root is named
 * "", the others carry their full entry names ("dir/", "dir/b.txt"); folders named only inside
 * other names are added. Folders have a children Vector, files have none.
 */
public final class ArchiveEntry {
	public String name;
	public boolean isFolder;
	public Vector children;
	public long size;
	String zip;
	private long offset; // of the local header
	private int method;
	private int compressedSize;

	private ArchiveEntry(String zip, String name) {
		this.zip = zip;
		this.name = name;
		this.isFolder = name.length() == 0 || name.endsWith("/");
		if (this.isFolder)
			this.children = new Vector();
	}

	/** The root entry of the zip file, null on failure. */
	public static final ArchiveEntry open(String zipPath) {
		try {
			FileAccess f = new FileAccess(zipPath);
			long len = f.size();
			f.close();
			// The 22-byte end record may be followed by a comment of up to 65535 bytes, so the
			// last 65557 bytes must hold it; smaller files are read whole.
			int tail = (int) Math.min(len, 65557);
			byte[] b = readAt(zipPath, len - tail, tail);
			int p = tail - 22;
			// Search backwards from the latest place the end record can start.
			while (p >= 0 && le(b, p, 4) != 0x06054b50)
				p--;
			if (p < 0)
				return null;
			// Entry count at +10; the central directory's size is at +12 and its offset at +16.
			int count = le(b, p + 10, 2);
			b = readAt(zipPath, le(b, p + 16, 4) & 0xffffffffL, le(b, p + 12, 4));
			ArchiveEntry root = new ArchiveEntry(zipPath, "");
			for (int i = 0, q = 0; i < count; i++) {
				// Every record must start with the central header signature, or the whole archive
				// fails.
				if (le(b, q, 4) != 0x02014b50)
					return null;
				int n = le(b, q + 28, 2);
				// General flag bit 11 marks UTF-8 names; otherwise the platform's default encoding
				// is used.
				String name = (le(b, q + 8, 2) & 0x800) != 0 ? new String(b, q + 46, n, "UTF-8") : new String(b, q + 46, n);
				ArchiveEntry parent = root;
				// Each '/' short of the end gives an ancestor folder: "a/b/c.txt" goes under "a/",
				// then "a/b/". A trailing '/' belongs to the entry itself.
				for (int s = name.indexOf('/'); s >= 0 && s < name.length() - 1; s = name.indexOf('/', s + 1))
					parent = parent.child(name.substring(0, s + 1));
				ArchiveEntry e = parent.child(name);
				e.method = le(b, q + 10, 2);
				e.compressedSize = le(b, q + 20, 4);
				e.size = le(b, q + 24, 4) & 0xffffffffL;
				e.offset = le(b, q + 42, 4) & 0xffffffffL;
				// Next record: the 46-byte fixed part plus the name, extra and comment lengths.
				q += 46 + n + le(b, q + 30, 2) + le(b, q + 32, 2);
			}
			return root;
		} catch (Exception e) {
			return null;
		}
	}

	/** The child of this folder with that full name, added when missing. */
	private ArchiveEntry child(String n) {
		for (int i = 0; i < this.children.size(); i++) {
			ArchiveEntry e = (ArchiveEntry) this.children.elementAt(i);
			if (e.name.equals(n))
				return e;
		}
		ArchiveEntry e = new ArchiveEntry(this.zip, n);
		this.children.addElement(e);
		return e;
	}

	/** The entry with that full name in this subtree, null if none. */
	public final ArchiveEntry getEntry(String n) {
		if (n.equals(this.name))
			return this;
		for (int i = 0; this.children != null && i < this.children.size(); i++) {
			ArchiveEntry e = (ArchiveEntry) this.children.elementAt(i);
			// A descendant's full name starts with its ancestors' names, so only matching subtrees
			// are searched.
			if (n.startsWith(e.name) && (e = e.getEntry(n)) != null)
				return e;
		}
		return null;
	}

	/** The entry's bytes: stored ones as they are, deflated ones inflated; null on failure. */
	public final byte[] read() {
		try {
			byte[] h = readAt(this.zip, this.offset, 30);
			// Data follows the 30-byte local header and its own name and extra lengths, which can
			// differ from the central ones.
			byte[] b = readAt(this.zip, this.offset + 30 + le(h, 26, 2) + le(h, 28, 2), this.compressedSize);
			if (this.method == 0)
				return b;
			// The inflated size comes from the central directory; readFully fails if the data ends
			// early.
			byte[] out = new byte[(int) this.size];
			// true asks for raw deflate data without a zlib header, as zip stores it.
			new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(b), true)).readFully(out);
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAt(String path, long off, int n) throws IOException {
		FileAccess f = new FileAccess(path);
		try {
			InputStream in = f.openInputStream();
			// skip may move less than asked, and a result of zero or less counts as end of file.
			while (off > 0) {
				long k = in.skip(off);
				if (k <= 0)
					throw new IOException("short zip");
				off -= k;
			}
			byte[] b = new byte[n];
			new DataInputStream(in).readFully(b);
			return b;
		} finally {
			f.close();
		}
	}

	private static int le(byte[] b, int p, int n) {
		int v = 0;
		// Little-endian: the last byte is read first and ends up highest; bytes 50 4b 05 06 give
		// 0x06054b50.
		while (n-- > 0)
			v = (v << 8) | (b[p + n] & 0xff);
		return v;
	}
}
