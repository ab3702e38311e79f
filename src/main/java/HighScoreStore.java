/*
 * Keeps high scores and a music flag in one RMS record store shared through static fields. Each
 * record is a UTF string plus an int: record 1 holds "t" or "f" with -100, the rest hold a name
 * and score. openStore() seeds an empty store, addScore() appends, and loadScores() sorts all
 * records by the int to refresh the static top-three arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HighScoreStore {
	public static int[] scores = { 0, 0, 0 };
	private String[][] table;
	public static String names[] = new String[3];
	public static RecordStore recordStore;
	public static boolean storeOpened = false;

	public HighScoreStore() {
		openStore();
		table = new String[3][2];
	}

	/**
	 * Strictly greater than third place: with scores[2] at 50, a score of 50 returns false.
	 */
	public boolean isHighScore(int score) {
		loadScores();
		if (score > scores[2])
			return true;
		return false;
	}

	public String[][] getTable() {
		for (int i = 0; i < 3; i++) {
			table[i][0] = names[i];
			table[i][1] = String.valueOf(scores[i]);
		}
		return table;
	}

	/**
	 * Appends a new record; no record is ever removed, so the store grows with each call.
	 */
	public void addScore(String playerName, int newScore) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeUTF(playerName);
			dataOutputStream.writeInt(newScore);
			byte[] data = byteArrayOutputStream.toByteArray();
			recordStore.addRecord(data, 0, data.length);
			dataOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadScores();
	}

	public void loadScores() {
		// Returns 1 when score1 is lower, so higher scores come first; the flag record's -100
		// sorts after any non-negative score.
		RecordComparator recordComparator = new RecordComparator() {
			public int compare(byte[] rec1, byte[] rec2) {

				int score1 = 0, score2 = 0;
				DataInputStream ins1 = new DataInputStream(
						new ByteArrayInputStream(rec1));
				DataInputStream ins2 = new DataInputStream(
						new ByteArrayInputStream(rec2));
				try {
					ins1.readUTF();
					score1 = ins1.readInt();
					ins2.readUTF();
					score2 = ins2.readInt();
				} catch (IOException e) {
				}
				if (score1 == score2)
					return 0;
				else if (score1 < score2)
					return 1;
				else
					return -1;
			}
		};
		try {

			// No filter, and false means the enumeration is not kept in step with later store
			// changes.
			RecordEnumeration recordEnumeration = recordStore
					.enumerateRecords(null, recordComparator, false);

			int i = 0;

			while (recordEnumeration.hasNextElement()) {
				byte[] data = recordEnumeration.nextRecord();
				DataInputStream dataInputStream = new DataInputStream(
						new ByteArrayInputStream(data));
				// Only the first three sorted records are copied; with fewer records, earlier
				// entries in names and scores stay as they were.
				if (i < 3) {
					names[i] = dataInputStream.readUTF();
					scores[i] = dataInputStream.readInt();
				}
				i++;
				dataInputStream.close();
			}

		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveFlag(boolean musicSetting) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			if (musicSetting)
				dataOutputStream.writeUTF("t");
			else
				dataOutputStream.writeUTF("f");
			dataOutputStream.writeInt(-100);
			byte[] data = byteArrayOutputStream.toByteArray();
			// Overwrites record 1, which openStore writes first into an empty store so that it
			// gets the first ID.
			recordStore.setRecord(1, data, 0, data.length);
			dataOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for an empty store or any failure; otherwise true only when record 1 starts
	 * with "t".
	 */
	public boolean loadFlag() {
		boolean result = false;
		String name = "";
		try {
			if (recordStore.getNumRecords() == 0)
				return true;
			byte[] data = recordStore.getRecord(1);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(data));
			name = dataInputStream.readUTF();
			dataInputStream.readInt();
			if (name.equals("t"))
				result = true;
			else
				result = false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return result;
	}

	public void openStore() {
		recordStore = openRecordStore("stealth");
		storeOpened = true;
		try {
			if (recordStore.getNumRecords() == 0) {
				try {
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
					
					// Written before the placeholder scores so this record takes ID 1, which
					// saveFlag and loadFlag read.
					dataOutputStream.writeUTF("t");
					dataOutputStream.writeInt(-100);
					byte[] data = byteArrayOutputStream.toByteArray();
					recordStore.addRecord(data, 0, data.length);
					dataOutputStream.close();
				}
				catch (Exception e) {e.printStackTrace();}
				for (int j = 0; j < 3; j++)
					addScore("----    ", 0);
				
			} 
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the name exceeds 32 characters or opening fails; true creates the store if
	 * absent.
	 */
	public RecordStore openRecordStore(String storeName) {
		RecordStore iRecordStore = null;
		if (storeName.length() > 32) {
			return iRecordStore;
		}
		try {
			iRecordStore = RecordStore.openRecordStore(storeName, true);
		} catch (Exception re) {
			return iRecordStore;
		}
		return iRecordStore;
	}
}
