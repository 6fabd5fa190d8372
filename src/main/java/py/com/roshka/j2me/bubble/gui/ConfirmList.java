/*
 * An untitled implicit list with two choices appended in order, so YES is index 0 and NO index 1.
 */
package py.com.roshka.j2me.bubble.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

public final class ConfirmList extends List
{
    public ConfirmList()
    {
        super( "", Choice.IMPLICIT );
        this.addOptions();
    }

    private void addOptions()
    {
        this.append( "YES", null );
        this.append( "NO", null );
    }
}
