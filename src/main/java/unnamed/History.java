package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The history of opened files and folders (oldest first, at most 20), kept in the record store
 * "avhistory": loaded with the instance, saved by pause().
 */
public final class History {
	private static History instance;
	private Vector entries = new Vector();

	public static final History getInstance() {
		if (instance == null) {
			instance = new History();
			instance.load();
		}
		return instance;
	}

	public final RecentEntry[] getEntries() {
		RecentEntry[] r = new RecentEntry[this.entries.size()];
		this.entries.copyInto(r);
		return r;
	}

	/** Adds the path as the newest entry, dropping an older entry for it and the oldest past 20. */
	public final void add(String path, boolean isFolder) {
		// Walks backwards so removals do not skip entries; a path is never kept twice.
		for (int i = this.entries.size() - 1; i >= 0; i--) {
			if (((RecentEntry) this.entries.elementAt(i)).path.equals(path))
				this.entries.removeElementAt(i);
		}
		this.entries.addElement(new RecentEntry(path, isFolder));
		// Each add adds one entry, so dropping one keeps the history at 20 or fewer.
		if (this.entries.size() > 20)
			this.entries.removeElementAt(0);
	}

	/** Saves the history and pauses the open viewer. */
	public final void pause() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Layout: an int count, then for each entry its path as UTF and its folder flag.
			dos.writeInt(this.entries.size());
			for (int i = 0; i < this.entries.size(); i++) {
				RecentEntry e = (RecentEntry) this.entries.elementAt(i);
				dos.writeUTF(e.path);
				dos.writeBoolean(e.isFolder);
			}
			// The store is rebuilt so the whole history is always record 1, the record that load
			// reads.
			RecordStoreWrapper.deleteRecordStore("avhistory");
			RecordStoreWrapper rs = new RecordStoreWrapper("avhistory");
			rs.open();
			rs.addRecord(bos.toByteArray());
			rs.close();
		} catch (Exception e) {
		}
		// The viewer is paused even when saving failed.
		if (AppState.current != null)
			AppState.current.onPause();
	}

	private void load() {
		RecordStoreWrapper rs = new RecordStoreWrapper("avhistory");
		rs.open();
		try {
			// A missing store or record leaves the history empty; a short record keeps the entries
			// read before the error.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for (int n = dis.readInt(); n > 0; n--)
				this.entries.addElement(new RecentEntry(dis.readUTF(), dis.readBoolean()));
		} catch (Exception e) {
		}
		rs.close();
	}
}
