import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * the high score table, best first, kept in a record store named after the game
 */
public class HiScores {

    int[] scores;
    String[] names;
    String game;
    String emptyName;
    // the hiscore server's address, from the MIDlet's descriptor
    String server;

    public HiScores(int size, String game, String emptyName) {
        this.game = game;
        this.emptyName = emptyName;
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

    /**
     * sends the table to the hiscore server and takes its answer, one "score name" line an entry,
     * best first, as the new table; on any failure the table stays as it is
     */
    public void sync() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(server + game);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain");
            StringBuffer table = new StringBuffer();
            for (int i = 0; i < scores.length; ++i) table.append(scores[i] + " " + names[i] + "\n");
            OutputStream out = connection.openOutputStream();
            out.write(table.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) return;
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
            in.close();
            String answer = new String(bytes.toByteArray(), "UTF-8");
            int[] newScores = new int[scores.length];
            String[] newNames = new String[scores.length];
            int n = 0;
            for (int start = 0, end; start < answer.length() && n < scores.length; start = end + 1) {
                end = answer.indexOf('\n', start);
                if (end == -1) end = answer.length();
                String line = answer.substring(start, end).trim();
                if (line.length() == 0) continue;
                int space = line.indexOf(' ');
                newScores[n] = Integer.parseInt(line.substring(0, space));
                newNames[n++] = line.substring(space + 1);
            }
            for (int i = n; i < scores.length; ++i) newNames[i] = emptyName;
            scores = newScores;
            names = newNames;
            save();
        } catch (Exception e) {
            // no address, no server or an answer that can't be read: the table stays as it was
        } finally {
            try { if (connection != null) connection.close(); } catch (Exception e) { }
        }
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
