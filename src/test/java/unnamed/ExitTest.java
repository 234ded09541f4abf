/*
 * Sets a last folder and a history entry, picks Exit from the menu, then checks that the canvas
 * stopped running and that both record stores hold the saved data.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 14: Exit from the menu saves settings and history and ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitSavesSettingsAndHistoryAndEndsTheMidlet() throws Exception {
		Device.start();
		AppSettings.lastOpenDir = "/e/exit/";
		History.getInstance().add("/e/exit/a.txt", false);
		Device.choose("Exit");
		assertFalse((Boolean) Device.get(Device.canvas, "running"));
		RecordStore settings = RecordStore.openRecordStore("avconfig", false);
		RecordStore history = RecordStore.openRecordStore("avhistory", false);
		// The first settings record, read as UTF-8, must carry the folder set above.
		assertTrue(new String(settings.getRecord(1), "UTF-8").contains("/e/exit/"));
		assertTrue(history.getNumRecords() > 0);
		settings.closeRecordStore();
		history.closeRecordStore();
	}

}
