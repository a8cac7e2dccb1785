import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved values by key, kept in one record of a MIDP RecordStore: an int count, then
 * that many key and value pairs written with writeUTF.
 */
public final class SaveStore {

private String name;

private Hashtable values = new Hashtable();

// Opens the record store of that name and loads what it holds.
public final static SaveStore open(final String name) {
	final SaveStore store = new SaveStore();
	store.name = name;
	try {
		final RecordStore rs = RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() > 0) {
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for (int i = in.readInt(); i > 0; i--) {
				store.values.put(in.readUTF(), in.readUTF());
			}
		}
		rs.closeRecordStore();
	} catch (final Exception e) {
		e.printStackTrace();
	}
	return store;
}

// Returns the stored string, or null.
public final String read(final String key) {
	return (String) values.get(key);
}

public final void put(final String key, final String value) {
	values.put(key, value);
}

// Writes every value back to the record store.
public final void save() {
	try {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(values.size());
		for (final Enumeration keys = values.keys(); keys.hasMoreElements();) {
			final String key = (String) keys.nextElement();
			out.writeUTF(key);
			out.writeUTF((String) values.get(key));
		}
		final byte[] data = bytes.toByteArray();
		final RecordStore rs = RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() > 0) {
			rs.setRecord(1, data, 0, data.length);
		} else {
			rs.addRecord(data, 0, data.length);
		}
		rs.closeRecordStore();
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

}
