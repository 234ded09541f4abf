/*
 * Wraps one MIDP record store, found by name, so that callers never see its exceptions. open must
 * come first. Until it succeeds the store is null, and every call fails into its fallback: 0 from
 * getRecordCount, null from getRecord, -1 from addRecord.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A record store whose errors are swallowed: a failed call gives 0, null or -1.
 */
public final class RecordStoreWrapper {
	private String name;
	private RecordStore store;

	public RecordStoreWrapper(String name) {
		this.name = name;
	}

	/** Opens the store, creating it when missing. */
	public final void open() {
		try {
			this.store = RecordStore.openRecordStore(this.name, true);
		} catch (Exception e) {
		}
	}

	public final int getRecordCount() {
		try {
			return this.store.getNumRecords();
		} catch (Exception e) {
			return 0;
		}
	}

	public final byte[] getRecord(int id) {
		try {
			return this.store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	public final int addRecord(byte[] data) {
		try {
			return this.store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			return -1;
		}
	}

	public final void close() {
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
		// Cleared even when closing failed, so later calls return their failure values until open
		// is called again.
		this.store = null;
	}

	public static final void deleteRecordStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}
