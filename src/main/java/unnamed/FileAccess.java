/*
 * The constructor picks the backend from the path: a FileConnection for plain paths, or a byte
 * array for jar resources and zip entries that is loaded on first use. Reads on the array backend
 * copy from that array, while writes and create() need a connection. close() releases the
 * handed-out streams, the connection and the cached bytes. The static helpers open and close their
 * own connections per call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file over JSR-75 ("/e/dir/file"), a jar resource ("jar://X", read only) or a zip entry
 * ("/e/a.zip#dir/x", read only). Errors give false, null or 0.
 */
public final class FileAccess {
	private FileConnection conn;
	private String resource; // jar resource, or the zip holding the entry
	private String entry; // zip entry name
	private byte[] data; // contents of a resource or entry, read on first use
	private InputStream in;
	private OutputStream out;

	public FileAccess(String path) {
		this(path, false);
	}

	public FileAccess(String path, boolean write) {
		// The search is case-insensitive, so ".ZIP#" also splits: "/e/a.zip#dir/x.txt" gives z =
		// 4, resource "/e/a.zip" and entry "dir/x.txt".
		int z = path.toLowerCase().indexOf(".zip#");
		if (path.startsWith("jar://")) {
			this.resource = path.substring(path.startsWith("jar:///") ? 6 : 5);
		} else if (z >= 0) {
			this.resource = path.substring(0, z + 4);
			this.entry = path.substring(z + 5);
		} else {
			// If the open fails, conn and resource both stay null, so exists() gives false, size()
			// 0 and read() null.
			try {
				this.conn = (FileConnection) Connector.open("file://" + path, write ? Connector.READ_WRITE : Connector.READ);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A failed load leaves data null, so the next call tries again; a zip without that entry fails
	 * here through a NullPointerException that is caught.
	 */
	private byte[] data() {
		if (this.data == null && this.resource != null) {
			try {
				if (this.entry == null) {
					this.data = readAll(getClass().getResourceAsStream(this.resource));
				} else {
					this.data = ArchiveEntry.open(this.resource).getEntry(this.entry).read();
				}
			} catch (Exception e) {
			}
		}
		return this.data;
	}

	private static byte[] readAll(InputStream s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops on 0 as well as -1, ending the copy at the first empty read.
		for (int n; (n = s.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		s.close();
		return b.toByteArray();
	}

	public final boolean exists() {
		try {
			return this.conn != null ? this.conn.exists() : data() != null;
		} catch (Exception e) {
			return false;
		}
	}

	public final long size() {
		try {
			// On the array backend a failed load makes data() null, and the exception is caught to
			// give 0.
			return this.conn != null ? this.conn.fileSize() : data().length;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The first n bytes, null on failure. */
	public final byte[] read(int n) {
		try {
			byte[] b = new byte[n];
			if (this.conn == null) {
				// Asking for more bytes than the resource holds throws inside arraycopy and so
				// gives null.
				System.arraycopy(data(), 0, b, 0, n);
			} else {
				// Each call opens a fresh stream, so read() always starts at byte 0.
				DataInputStream s = this.conn.openDataInputStream();
				try {
					s.readFully(b);
				} finally {
					s.close();
				}
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public final boolean create() {
		try {
			// Without a connection this throws a NullPointerException, which is caught to give
			// false.
			this.conn.create();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final InputStream openInputStream() throws IOException {
		if (this.conn != null) {
			// The stream is kept so close() can close it; the in-memory streams below are not
			// tracked.
			return this.in = this.conn.openInputStream();
		}
		if (data() == null) {
			throw new IOException("cannot read " + this.resource);
		}
		return new ByteArrayInputStream(this.data);
	}

	public final OutputStream openOutputStream() throws IOException {
		if (this.conn == null) {
			throw new IOException("read only");
		}
		return this.out = this.conn.openOutputStream();
	}

	/** Closes the streams handed out and the connection. */
	public final void close() {
		try {
			if (this.in != null)
				this.in.close();
			if (this.out != null)
				this.out.close();
			if (this.conn != null)
				this.conn.close();
		} catch (Exception e) {
		}
		this.in = null;
		this.out = null;
		this.conn = null;
		// Dropping data means a later read of a resource or entry loads it again.
		this.data = null;
	}

	public static final void append(String path, byte[] data) throws IOException {
		FileConnection c = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
		try {
			// The stream starts at the current file size, so the bytes go after the existing
			// contents.
			OutputStream o = c.openOutputStream(c.fileSize());
			o.write(data);
			o.close();
		} finally {
			c.close();
		}
	}

	/** The roots as paths: "/c/", "/e/". */
	public static final String[] listRoots() {
		// The "/" prefix turns a root name such as "e/" into the path "/e/".
		String[] r = toArray(FileSystemRegistry.listRoots(), "/");
		return r == null ? new String[0] : r;
	}

	/** Creates the folder; true if it is there afterwards. */
	public static final boolean mkdir(String path) {
		FileConnection c = null;
		try {
			// JSR-75 folder URLs end in '/', so the slash is added when missing.
			c = (FileConnection) Connector.open("file://" + (path.endsWith("/") ? path : path + "/"), Connector.READ_WRITE);
			if (!c.exists())
				c.mkdir();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(c);
		}
	}

	public static final boolean delete(String path) {
		FileConnection c = null;
		try {
			c = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
			c.delete();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(c);
		}
	}

	/** Names in the folder, folders ending with '/'; "/" gives the roots ("c/", "e/"); null on failure. */
	public static final String[] list(String dir) {
		if ("/".equals(dir))
			return toArray(FileSystemRegistry.listRoots(), "");
		FileConnection c = null;
		try {
			c = (FileConnection) Connector.open("file://" + (dir.endsWith("/") ? dir : dir + "/"), Connector.READ);
			// The true flag asks the connection to include hidden entries as well.
			return toArray(c.list("*", true), "");
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(c);
		}
	}

	private static String[] toArray(Enumeration e, String prefix) {
		try {
			Vector v = new Vector();
			while (e.hasMoreElements())
				v.addElement(prefix + e.nextElement());
			String[] r = new String[v.size()];
			v.copyInto(r);
			return r;
		} catch (Exception ex) {
			return null;
		}
	}

	private static void closeQuietly(FileConnection c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}
}
