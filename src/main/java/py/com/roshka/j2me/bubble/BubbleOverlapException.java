/*
 * Checked exception whose message names the row and column passed in as already holding a bubble.
 */
package py.com.roshka.j2me.bubble;

public final class BubbleOverlapException  extends Exception {

	private String message;

	public BubbleOverlapException(int row, int column) {
        message = "Ya hay burbuja en la pos: " + row +"," + column;
    }
	
    public final String getMessage() {
        return message;
    }

	
}
