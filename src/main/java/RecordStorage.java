import javax.microedition.rms.RecordStore;

/**
 * Keeps one byte array per record store, in the store's first record.
 */
public final class RecordStorage {

    /**
     * Returns null when the store does not exist, is empty or cannot be read.
     */
    public static byte[] load(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // Record IDs start at 1, so the first record added to a store is record 1.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the returns, so the store is never left open.
            close(store);
        }
    }

    /**
     * Writers pass null when building the data failed; nothing is stored then.
     */
    public static void save(String name, byte[] data) {
        if (data == null) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The first save adds record 1, and later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        // Errors while closing are dropped so they cannot replace the result or escape from
        // finally.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
