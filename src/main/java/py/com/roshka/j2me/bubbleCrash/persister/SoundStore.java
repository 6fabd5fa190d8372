/*
 * Stores one sound level as an int in record 1 of the "bubblesound" record store, written as a
 * decimal string with writeUTF. writeSoundLevel creates or overwrites that record, and
 * readSoundLevel reads it back. Both methods open the store with create enabled and close it in
 * finally.
 */
package py.com.roshka.j2me.bubbleCrash.persister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SoundStore {
	
	public static int readSoundLevel() {
		// Returns 1 when the store has no records, when the stored text is not a number, or when
		// any RMS or I/O error occurs.
		int level = 1;
		RecordStore rs = null;
		
		try {
			
			rs = RecordStore.openRecordStore("bubblesound", true);
			// A store that was just created by the open above has no records, so the default level
			// is kept.
			if (rs.getNumRecords() != 0) {
				byte[] rec = rs.getRecord(1);
				ByteArrayInputStream bais = null;
				DataInputStream dis = null;

				try {
					bais = new ByteArrayInputStream(rec);
					dis = new DataInputStream(bais);
					// The level is stored as text to match writeSoundLevel, so a level of 3 is
					// kept as the string "3".
					String lev = dis.readUTF();
					try {
						level = Integer.parseInt(lev);
					} catch (NumberFormatException nfe) {
						level = 1;
					}
					
					dis.close();
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return level;
	}
	
	public static void writeSoundLevel(int level) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("bubblesound", true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(String.valueOf(level));
			dos.flush();
			byte[] rec = baos.toByteArray();
			
			// Only one record is kept. It is overwritten once it exists; otherwise it is added,
			// and RMS gives the first record of a new store ID 1.
			if (rs.getNumRecords() != 0) {				
				rs.setRecord(1, rec, 0, rec.length);
			} else {
				rs.addRecord(rec, 0, rec.length);				
			}
			
			dos.close();
			baos.close();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
