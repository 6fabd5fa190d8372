/*
 * Exercises ScoreTable and SoundStore directly on the record stores of a freshly started host,
 * with no game played. It checks how many scores are kept and in what order, where a new score
 * would go, and the sound level's default and round trip.
 */
package py.com.roshka.j2me.bubble;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import py.com.roshka.j2me.bubbleCrash.persister.ScoreEntry;
import py.com.roshka.j2me.bubbleCrash.persister.ScoreTable;
import py.com.roshka.j2me.bubbleCrash.persister.SoundStore;

/** The score table and the sound setting, on the host's record stores (new and empty each test). */
public class StoreRulesTest {

    @Before
    public void startHost() throws Exception {
        // startHost waits only until the MIDlet runs, not for its menu.
        Host.startHost();
    }

    @Test
    public void onlyTheFiveHighestAreKeptHighestFirst() {
        int[] scores = {10, 60, 30, 50, 20, 40};
        for (int i = 0; i < scores.length; i++) {
            save("P" + i, scores[i]);
        }
        Vector entries = new ScoreTable().getEntries();
        // Of the six saved scores, the lowest (10) is left out, and the rest read 60, 50, 40, 30,
        // 20.
        assertEquals(5, entries.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(60 - 10 * i, ((ScoreEntry) entries.elementAt(i)).score);
        }
    }

    @Test
    public void aTieGoesBelowTheExistingEntries() {
        save("A", 90);
        save("B", 50);
        save("C", 20);
        // With 90, 50 and 20 stored, a new 50 goes to index 2, after the existing 50.
        assertEquals(2, insertIndex(50));
    }

    @Test
    public void aScoreBelowAllFiveGetsIndexFive() {
        for (int i = 1; i <= 5; i++) {
            save("P" + i, 10 * i);
        }
        // A score below all five stored scores gets index 5, one past the last.
        assertEquals(5, insertIndex(5));
    }

    @Test
    public void noSoundRecordReadsOne() {
        // With no sound record, the level reads 1.
        assertEquals(1, SoundStore.readSoundLevel());
    }

    @Test
    public void aWrittenSoundLevelReadsBack() {
        SoundStore.writeSoundLevel(0);
        assertEquals(0, SoundStore.readSoundLevel());
        SoundStore.writeSoundLevel(1);
        assertEquals(1, SoundStore.readSoundLevel());
    }

    private static int insertIndex(int score) {
        ScoreTable table = new ScoreTable();
        table.score = score;
        // Asks for the index without calling addScore, so nothing is saved.
        return table.findInsertIndex();
    }

    private static void save(String name, int score) {
        ScoreTable table = new ScoreTable();
        table.name = name;
        table.score = score;
        table.addScore();
    }
}
