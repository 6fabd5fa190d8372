/*
 * An untitled implicit list filled by populate. It appends one row per ScoreEntry in the order the
 * table returns them, formatted as rank, name and score. populate never removes existing rows, so
 * each call appends another full set.
 */
package py.com.roshka.j2me.bubble.gui;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

import py.com.roshka.j2me.bubble.BubbleCrash;
import py.com.roshka.j2me.bubbleCrash.persister.ScoreEntry;
import py.com.roshka.j2me.bubbleCrash.persister.ScoreTable;

public final class ScoreList extends List
{
    private ScoreTable store;


    public ScoreList( ScoreTable store, BubbleCrash game )
    {
        super( "", Choice.IMPLICIT );
        this.store = store;
    }

    public final void populate()
    {
        ScoreEntry entry;

        Vector entries = this.store.getEntries();

        for ( int i = 0; i < entries.size(); i++ )
        {
            entry = (ScoreEntry) entries.elementAt( i );
            // The rank is the 1-based position, so the first entry reads "1 - " followed by the
            // name, " - " and the score.
            this.append( ( i + 1 ) + " - " + entry.name + " - "
                    + entry.score, null );
        }
    }
}
