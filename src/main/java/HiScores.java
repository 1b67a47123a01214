import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * the high score table, best first, kept in a record store named after the game
 */
public class HiScores {

    int[] scores;
    String[] names;
    String game;

    public HiScores(int size, String game, String emptyName) {
        this.game = game;
        scores = new int[size];
        names = new String[size];
        for (int i = 0; i < size; ++i) names[i] = emptyName;
        try {
            RecordStore store = RecordStore.openRecordStore(game, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            for (int i = 0, n = in.readInt(); i < n && i < size; ++i) {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        } catch (Exception e) {
            // no stored table yet: keep the empty one
        }
    }

    public int getScore(int i) {
        return scores[i];
    }

    public String getName(int i) {
        return names[i];
    }

    public void record(int score, String name) {
        int i = 0;
        while (i < scores.length && scores[i] >= score) ++i;
        if (i == scores.length) return;
        for (int j = scores.length - 1; j > i; --j) {
            scores[j] = scores[j - 1];
            names[j] = names[j - 1];
        }
        scores[i] = score;
        names[i] = name;
        save();
    }

    public void sync() {
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(scores.length);
            for (int i = 0; i < scores.length; ++i) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(game, true);
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // the table stays in memory for this run
        }
    }
}
