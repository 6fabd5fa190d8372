package py.com.roshka.j2me.bubble;

import java.util.Random;

import py.com.roshka.j2me.bubble.gui.BubbleCanvas;
import py.com.roshka.j2me.bubble.gui.sprites.Bubble;
import py.com.roshka.j2me.bubble.gui.sprites.Ceiling;
import py.com.roshka.j2me.bubble.gui.sprites.Point;
import py.com.roshka.j2me.bubbleCrash.sounds.MusicPlayer;
import py.com.roshka.j2me.util.gui.SpriteList;

/**
 * A grid of {@link py.com.roshka.j2me.bubble.gui.sprites.Bubble}s on the game
 * board.
 */
public final class BubbleBoard {

    /** Number of rows in the grid. */
    public static final int ROWS = 13;

    /** Number of columns in the grid. */
    public static final int COLS = 13;

    /** Horizontal spacing in pixels between adjacent bubbles. */
    public final static int ADVANCE = 9;

    /** The bubble grid. Null entries denote empty cells. */
    public Bubble[][] grid = new Bubble[ROWS][COLS];

    /** A random number generator, used to generate bubbles. */
    private Random random = new Random();

    /** The space on the screen */
    private BubbleCanvas screen;

    /** Used to draw bubbles */
    private SpriteList layer;

    /** The current level */
    public int level;

    /** The last row affected by an attach. Used for "chain" detection. */
    private int lastRow;

    /** The last col affected by an attach. Used for "chain" detection. */
    private int lastCol;

    /** Used in "chain" detection of group of bubbles (3 or more) */
    boolean groupFound;
    int chainCount;
    public int popCount;
    public boolean hasMatch;

    private boolean reachesCeiling;

    public int score;
    public int newScore;

    /** Pixel position of the top of the field. */
    public int topRow;
    public int xOffset;

    public int yOffset;

    public Ceiling scroller;

    public int dangerRow;

    private LevelConfig levelTiming;
    public long lastDropTime;

    /** Play sounds */
    public MusicPlayer sounds;

    /**
     * Populates the grid with empty cells.
     *
     * @param layer
     *            the layer for the bubbles
     * @param screen
     *            the screen to draw the bubbles
     * @param sounds
     *            the sound player
     */
    public BubbleBoard(SpriteList layer, BubbleCanvas screen, MusicPlayer sounds) {
        this.layer = layer;
        this.screen = screen;
        level = 1;
        // Evaluates to 4 + 3 = 7 pixels, so even rows start 7 pixels in and odd rows, shifted left
        // by ADVANCE / 2, start 3 pixels in.
        xOffset = ADVANCE / 2 + 3;
        this.sounds = sounds;
        this.levelTiming = new LevelConfig();
    }

    private void clearGrid() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    removeBubble(row, col);
                }
            }
        }
    }

    /**
     * Initializes the grid with bubbles based on the current screen
     * configuration.
     */
    public final void startLevel() {
        // The vertical offset goes back to the top before refilling, so bubbles from the previous
        // level's scrolling do not shift the new rows down.
        yOffset = topRow;
        scroller.setY(topRow);
        // Removal goes through removeBubble so each sprite also leaves the layer, not just the
        // grid.
        clearGrid();
        // The grid is cleared first, so these rows never meet leftover bubbles.
        fillRows(LevelConfig.getRows(level));
        // Restarts the scroll timer for tickRows, so a level that took long to reach does not
        // scroll at once.
        lastDropTime = System.currentTimeMillis();
    }

    /**
     * Fills the grid with a given number of rows
     *
     * @param rowCount
     */
    private void fillRows(int rowCount) {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < COLS; col++) {
                grid[row][col] = newBubble();
                // The grid and the layer must hold the same bubbles; removeBubble relies on this
                // pairing when it takes sprites away.
                layer.addSprite(grid[row][col]); // Place the next bubble in the
                                                 // scene
            }
        }
        // Positions are set once after all rows exist rather than per bubble.
        layoutBubbles();
    }

    /**
     * Positions all bubbles in their proper place in the layer
     */
    private synchronized void layoutBubbles() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    grid[row][col].setPosition(pixelX(row, col), pixelY(row));
                }
            }
        }
    }

    /**
     * Removes a bubble
     *
     * @param row
     * @param col
     */
    private void removeBubble(int row, int col) {
        // The sprite leaves the layer before the cell is cleared, while the reference is still at
        // hand.
        layer.removeSprite(grid[row][col]);
        grid[row][col] = null;
    }

    /**
     * @param x
     *            the pixel column
     * @param y
     *            the pixel row
     * @return the column corresponding to a pixel position
     */
    private int columnAt(int x, int y) {
        // Adding half a step rounds to the nearest column instead of truncating. With xOffset 7
        // and x = 16 on an even row: 16 - 7 + 4 = 13 and 13 / 9 = 1, matching pixelX(even row, 1)
        // = 16.
        int col = (x - xOffset + ADVANCE / 2);
        if (rowAt(y) % 2 == 0) {
            return col / ADVANCE;
        } else {
            // Odd rows sit half a step to the left, so half a step is added back. For x = 12 on an
            // odd row: 12 - 7 + 4 + 4 = 13 and 13 / 9 = 1, matching pixelX(odd row, 1) = 12.
            return (col + ADVANCE / 2) / ADVANCE;
        }
    }

    /**
     * @return the row corresponding to a pixel position
     */
    private int rowAt(int y) {
        // Integer division truncates toward zero, so a y up to 8 pixels above yOffset still yields
        // row 0. Only farther above does the row go negative.
        return (y - yOffset) / ADVANCE;
    }

    /**
     * Returns the proper horizontal position for a given col and row
     *
     */
    private int pixelX(int row, int col) {
        // Odd rows are offset left by ADVANCE / 2 (4 pixels), giving the staggered layout that the
        // neighbour checks rely on.
        int x = col * ADVANCE;
        if (row % 2 == 0) {
            return x + xOffset;
        } else {
            return x + xOffset - ADVANCE / 2;
        }
    }

    /**
     * Returns the proper vertical position for a given row
     *
     */
    private int pixelY(int row) {
        // With yOffset 20, row 2 is at 2 * 9 + 20 = 38. Rows are spaced by the same ADVANCE as
        // columns.
        return row * ADVANCE + yOffset;
    }

    /**
     * @return a random new bubble with a color that is either present in the
     *         {@link #grid} or the same as the one currently held at the
     *         {@link #screen}.
     *
     *         <p>
     *         This logic is needed since the {@link #grid} can be cleared of a
     *         certain color before the next bubble is generated, thus causing
     *         the player to get a bubble that she has no way to destroy.
     *         </p>
     *         <p>
     *         The contents of the grid are scanned for every generated
     *         candidate.
     *         </p>
     */
    public final Bubble nextBubble() {
        Bubble next = null;

        // Generate candidates until one has an acceptable color
        while ((next = newBubble()).getColor() != screen.nextBubble.getColor()
                && !containsColor(next.getColor())) {
        }

        return next;
    }

    /**
     * Checks if the given bubble color is present in the {@link BubbleBoard#grid}.
     *
     * @param color
     * @return whether the color is present in the grid
     */
    private boolean containsColor(int color) {
        Bubble bubble;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                bubble = grid[row][col];
                if (bubble != null && bubble.getColor() == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return a random new bubble.
     */
    public final Bubble newBubble() {
        // The remainder of nextInt() lies in -3..3, so Math.abs gives a color in 0..3.
        return new Bubble(Math.abs(random.nextInt() % 4));
    }

    /**
     * Places a bubble in the grid at a specified location
     *
     * @param bubble
     * @param row
     * @param col
     */
    private void placeAt(Bubble bubble, int row, int col) {
        // Place the bubble at a valid position
        if (bubble != null) {
            bubble.gridRow = row;
            bubble.gridCol = col;
            bubble.setX(pixelX(row, col));
            bubble.setY(pixelY(row));
        }
    }

    /**
     * "Attaches" a bubble to the playing field. At this time, its coordinates
     * will be adjusted to the correct position on the playing field.
     *
     */
    public final synchronized boolean attachBubble(Bubble bubble) {
        // The current cell is used for placement. The predicted cell is only used to sense contact
        // a few pixels early.
        int col = columnAt(bubble.getX(), bubble.getY());
        int row = rowAt(bubble.getY());
        Point coords = bubble.predictPosition();
        int predictedCol = columnAt(coords.posX, coords.posY);
        int predictedRow = rowAt(coords.posY);

        // The branches are tried in order, and the first that places the bubble wins. Moving a
        // branch changes where a shot lands.
        if (row >= ROWS) {
            // If the ball is already below the last row.. leave as it is
            return false;
        } else if (row >= 0 && row < ROWS && col >= 0 && col < COLS && grid[row][col] != null) {
            // If there's something there already, keep the position of the ball
            // but set it one row below
            placeAt(bubble, row + 1, col);
            return true;
        } else if ((col == COLS - 1 || col == 0) && row > 0 && row < ROWS
                && grid[row - 1][col] != null) {
            // The ball is at the left or right wall, so we can place it
            // directly down
            placeAt(bubble, row, col);
            return true;
        } else if (predictedRow >= 0 && predictedRow < ROWS && predictedCol >= 0
                && predictedCol < COLS && grid[predictedRow][predictedCol] != null && row >= 0
                && row < ROWS && col >= 0 && col < COLS) {
            // The position the ball is going to (we try with a few pixels
            // before actually contacting), and there's something there
            placeAt(bubble, row, col);
            return true;
        } else if (row == 0) {
            if (predictedRow >= 0 && predictedRow < ROWS && predictedCol >= 0 && predictedCol < COLS) {
                if (bubble.getY() - 4 <= yOffset) {
                    placeAt(bubble, row, col);
                    return true;
                }
            } else {
                placeAt(bubble, row, col);
                return true;
            }
        } else if (row > 0 && row <= ROWS) {
            // We may be on a collision course, so let's do a more precise
            // collision
            // detection
            // This depends on whether the row above is odd or even
            if (row % 2 == 0) {
                // Even row
                // Check collision with the ball at the upper left
                if (col < COLS) {
                    // The neighbour is snapped back to its cell before the collision test, so the
                    // test uses its grid position. placeAt ignores a null, so empty cells are
                    // harmless here.
                    placeAt(grid[row - 1][col], row - 1, col);
                    if (bubble.collidesWith(grid[row - 1][col])) {
                        placeAt(bubble, row, col);
                        return true;
                    }
                }
                // Check collision with the ball at the upper right
                if (col < COLS - 1) {
                    placeAt(grid[row - 1][col + 1], row - 1, col + 1);
                    if (bubble.collidesWith(grid[row - 1][col + 1])) {
                        placeAt(bubble, row, col);
                        return true;
                    }
                }
            } else {
                // Odd row

                // Check collision with the ball at the upper left
                if (col > 0) {
                    placeAt(grid[row - 1][col - 1], row - 1, col - 1);
                    if (bubble.collidesWith(grid[row - 1][col - 1])) {
                        placeAt(bubble, row, col);
                        return true;
                    }
                }
                // Check collision with the ball at the upper right
                if (col < COLS) {
                    placeAt(grid[row - 1][col], row - 1, col);
                    if (bubble.collidesWith(grid[row - 1][col])) {
                        placeAt(bubble, row, col);
                        return true;
                    }
                }
            }
        }

        // If we haven't returned by now, check the balls at left and right
        if (row >= 0 && row < ROWS) {
            // Check collision with the ball at left
            if (col > 0) {
                placeAt(grid[row][col - 1], row, col - 1);
                if (bubble.collidesWith(grid[row][col - 1])) {
                    placeAt(bubble, row, col);
                    return true;
                }
            }
            // Check collision with the ball at right
            if (col < COLS - 1) {
                placeAt(grid[row][col + 1], row, col + 1);
                if (bubble.collidesWith(grid[row][col + 1])) {
                    placeAt(bubble, row, col);
                    return true;
                }
            }
        }

        // No collisions, return false
        return false;
    }

    /**
     * Places a bubble in the supplied coordinates.
     *
     * @param bubble
     *            the Bubble to position
     * @param row
     * @param col
     */
    public final void placeBubble(Bubble bubble, int row, int col) throws BubbleOverlapException {

        // Fails before any state changes, so a rejected placement leaves the grid untouched.
        if (grid[row][col] != null) {
            throw new BubbleOverlapException(row, col);
        }
        grid[row][col] = bubble;
        grid[row][col].setPosition(pixelX(row, col), pixelY(row));
        // Per-shot match state is reset before checkMatch. lastRow and lastCol mark the placed
        // bubble as the origin of the search.
        this.groupFound = false;
        this.lastRow = row;
        this.lastCol = col;
        this.chainCount = 0;
        this.popCount = 0;
        this.hasMatch = false;

        // The new bubble is drawn before any matching, so it shows even if it is popped right
        // away.
        this.layer.lock();
        this.screen.repaint();

        this.checkMatch(row, col);

        // Check if there was a chain
        if (hasMatch) {
            // This must run before removeFlagged. markAttached skips flagged bubbles, so the
            // popped group no longer holds anything up. Once they are removed, orphans could not
            // be told apart.
            dropDetached();
            this.layer.lock();
            this.screen.repaint();
            try {
                // A short pause, so the flagged and dropping bubbles are seen before they vanish.
                // An interrupt only cuts the pause short.
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
            // Orphans flagged by dropDetached are removed here too and add to popCount.
            removeFlagged();
            this.newScore = score;
            // Score is (popped - 2) * 10. A group of 3 with no orphans gives 10, and 3 plus 2
            // orphans gives 30.
            this.newScore += ((popCount - 2) * 10);
            score = newScore;
            this.screen.updateStatus(level, newScore);
        }

        // Check for empty playing field
        if (this.isEmpty()) {
            // Returns right away, so the new level is never checked for danger within this shot.
            nextLevel();
            return;
        }

        // If we have balls near the bottom line, GAME OVER
        if (this.isDangerous()) {
            // Runs after scoring, so the last shot's points are shown before game over.
            animateBubbles();
        }
    }

    /**
     * Removes all flagged bubbles
     */
    private void removeFlagged() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null && grid[row][col].flagged) {
                    removeBubble(row, col);
                    popCount++;
                }
            }
        }
    }

    /**
     * Finds out if the bubble placed at (lastRow, lastCol) grouped with 3 or
     * more balls of the same color
     *
     */
    private void checkMatch(int row, int col) {
        // Check odd row groups.
        if (row % 2 != 0) {
            // Check ball at the left
            if (col > 0 && (this.lastRow != row || this.lastCol != col - 1) && !groupFound
                    && grid[row][col - 1] != null
                    && grid[row][col].getColor() == grid[row][col - 1].getColor()) {
                // Only neighbours of the placed bubble count toward chainCount. When the recursion
                // reaches a neighbour and finds one more same-colored bubble, a group of three
                // exists, and groupFound is set.
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row, col - 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the right
            if (col + 1 < COLS && (this.lastRow != row || this.lastCol != col + 1) && !groupFound
                    && grid[row][col + 1] != null
                    && grid[row][col].getColor() == grid[row][col + 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row, col + 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the upper right
            if (row > 0 && (this.lastRow != row - 1 || this.lastCol != col) && !groupFound
                    && grid[row - 1][col] != null
                    && grid[row][col].getColor() == grid[row - 1][col].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row - 1, col);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the upper left
            if (row > 0 && col > 0 && (this.lastRow != row - 1 || this.lastCol != col - 1)
                    && !groupFound && grid[row - 1][col - 1] != null
                    && grid[row][col].getColor() == grid[row - 1][col - 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row - 1, col - 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the lower right
            if (row + 1 < ROWS && (this.lastRow != row + 1 || this.lastCol != col) && !groupFound
                    && grid[row + 1][col] != null
                    && grid[row][col].getColor() == grid[row + 1][col].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row + 1, col);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the lower left
            if (row + 1 < ROWS && col > 0 && (this.lastRow != row + 1 || this.lastCol != col - 1)
                    && !groupFound && grid[row + 1][col - 1] != null
                    && grid[row][col].getColor() == grid[row + 1][col - 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row + 1, col - 1);
                } else {
                    groupFound = true;
                }
            }
        }

        // Check even row groups
        if (row % 2 == 0) {
            // Check ball at the left
            if (col > 0 && (this.lastRow != row || this.lastCol != col - 1) && !groupFound
                    && grid[row][col - 1] != null
                    && grid[row][col].getColor() == grid[row][col - 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row, col - 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the right
            if (col + 1 < COLS && (this.lastRow != row || this.lastCol != col + 1) && !groupFound
                    && grid[row][col + 1] != null
                    && grid[row][col].getColor() == grid[row][col + 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row, col + 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the upper left
            if (row > 0 && (this.lastRow != row - 1 || this.lastCol != col) && !groupFound
                    && grid[row - 1][col] != null
                    && grid[row][col].getColor() == grid[row - 1][col].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row - 1, col);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the upper right
            if (row > 0 && col + 1 < COLS && (this.lastRow != row - 1 || this.lastCol != col + 1)
                    && !groupFound && grid[row - 1][col + 1] != null
                    && grid[row][col].getColor() == grid[row - 1][col + 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row - 1, col + 1);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the lower left
            if (row + 1 < ROWS && (this.lastRow != row + 1 || this.lastCol != col) && !groupFound
                    && grid[row + 1][col] != null
                    && grid[row][col].getColor() == grid[row + 1][col].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row + 1, col);
                } else {
                    groupFound = true;
                }
            }

            // Check ball at the lower right
            if (row + 1 < ROWS && col + 1 < COLS && (this.lastRow != row + 1 || this.lastCol != col + 1)
                    && !groupFound && grid[row + 1][col + 1] != null
                    && grid[row][col].getColor() == grid[row + 1][col + 1].getColor()) {
                if (this.lastRow == row && this.lastCol == col) {
                    chainCount++;
                    checkMatch(row + 1, col + 1);
                } else {
                    groupFound = true;
                }
            }
        }

        // This covers a new bubble between two same-colored neighbours that are not next to each
        // other.
        if (chainCount > 1) {
            // Two or more matching neighbours form a group of three
            groupFound = true;
        }

        // This also runs at each level of the recursion. popMatching skips cells that are already
        // flagged, so repeat calls add nothing.
        if (groupFound) {
            // A group was found, so flag all connected bubbles of that color
            this.hasMatch = true;
            // The flood always starts from the placed bubble, so the whole connected group of its
            // color is flagged, not just the three found.
            popMatching(this.lastRow, this.lastCol, grid[this.lastRow][this.lastCol].getColor());
        }
    }

    /**
     * Flags the bubble at the given cell and all connected bubbles of the
     * same color.
     *
     * @param row
     * @param col
     * @param color
     */
    private void popMatching(int row, int col, int color) {
        // The flag() mark doubles as the visited mark. The not-flagged checks below keep the
        // recursion from looping through the group.
        if (color == grid[row][col].getColor()) {
            grid[row][col].flag();

            // Neighbours of a ball in an odd row
            if (row % 2 != 0) {
                // Check ball at left
                if (col > 0 && grid[row][col - 1] != null && color == grid[row][col - 1].getColor()
                        && !grid[row][col - 1].flagged) {
                    popMatching(row, col - 1, color);
                }

                // Check ball at Right
                if (col + 1 < COLS && grid[row][col + 1] != null
                        && color == grid[row][col + 1].getColor() && !grid[row][col + 1].flagged) {
                    popMatching(row, col + 1, color);
                }

                // Check ball at upper right
                if (row > 0 && grid[row - 1][col] != null
                        && color == grid[row - 1][col].getColor() && !grid[row - 1][col].flagged) {
                    popMatching(row - 1, col, color);
                }

                // Check ball at upper left
                if (row > 0 && col > 0 && grid[row - 1][col - 1] != null
                        && color == grid[row - 1][col - 1].getColor()
                        && !grid[row - 1][col - 1].flagged) {
                    popMatching(row - 1, col - 1, color);
                }

                // Check ball at lower right
                if (row + 1 < ROWS && grid[row + 1][col] != null
                        && color == grid[row + 1][col].getColor() && !grid[row + 1][col].flagged) {
                    popMatching(row + 1, col, color);
                }

                // Check ball at lower left
                if (row + 1 < ROWS && col > 0 && grid[row + 1][col - 1] != null
                        && color == grid[row + 1][col - 1].getColor()
                        && !grid[row + 1][col - 1].flagged) {
                    popMatching(row + 1, col - 1, color);
                }
            }

            // Neighbours of a ball in an even row
            if (row % 2 == 0) {
                // Check ball at left
                if (col > 0 && grid[row][col - 1] != null && color == grid[row][col - 1].getColor()
                        && !grid[row][col - 1].flagged) {
                    popMatching(row, col - 1, color);
                }

                // Check ball at Right
                if (col + 1 < COLS && grid[row][col + 1] != null
                        && color == grid[row][col + 1].getColor() && !grid[row][col + 1].flagged) {
                    popMatching(row, col + 1, color);
                }

                // Check ball at upper left
                if (row > 0 && grid[row - 1][col] != null
                        && color == grid[row - 1][col].getColor() && !grid[row - 1][col].flagged) {
                    popMatching(row - 1, col, color);
                }

                // Check ball at upper right
                if (row > 0 && col + 1 < COLS && grid[row - 1][col + 1] != null
                        && color == grid[row - 1][col + 1].getColor()
                        && !grid[row - 1][col + 1].flagged) {
                    popMatching(row - 1, col + 1, color);
                }

                // Check ball at lower left
                if (row + 1 < ROWS && grid[row + 1][col] != null
                        && color == grid[row + 1][col].getColor() && !grid[row + 1][col].flagged) {
                    popMatching(row + 1, col, color);
                }

                // Check ball at lower right
                if (row + 1 < ROWS && col + 1 < COLS && grid[row + 1][col + 1] != null
                        && color == grid[row + 1][col + 1].getColor()
                        && !grid[row + 1][col + 1].flagged) {
                    popMatching(row + 1, col + 1, color);
                }
            }
        }
    }

    /**
     * Flags to determine if a bubble is attached to the upper edge of the board
     * or another balls. Used to detect bubbles that are "orphaned" after a
     * chain pop.
     *
     * @param row
     * @param col
     * @return always 1
     */
    private int markAttached(int row, int col) {
        // visited marks the cells of this flood. It is cleared by dropDetached after each flood.
        grid[row][col].visited = true;

        // Neighbours of a ball in an odd row
        if (row % 2 != 0) {
            // Check ball at upper right
            if (row > 0) {
                if (grid[row - 1][col] != null && !grid[row - 1][col].flagged
                        && !this.reachesCeiling && !grid[row - 1][col].visited) {
                    markAttached(row - 1, col);
                }
            } else if (row <= 0) {
                // A chain that reaches row 0 touches the ceiling. Once reachesCeiling is set,
                // every further branch is skipped, so the search stops early.
                this.reachesCeiling = true;
                return 1;
            }

            // Check ball at upper left
            if (row > 0 && col > 0) {
                if (grid[row - 1][col - 1] != null && !grid[row - 1][col - 1].flagged
                        && !this.reachesCeiling && !grid[row - 1][col - 1].visited) {
                    markAttached(row - 1, col - 1);
                }
            } else if (row <= 0) {
                this.reachesCeiling = true;
                return 1;
            }

            // Check ball at left
            if (col > 0 && grid[row][col - 1] != null && !grid[row][col - 1].flagged
                    && !this.reachesCeiling && !grid[row][col - 1].visited) {
                markAttached(row, col - 1);
            }

            // Check ball at Right
            if (col + 1 < COLS && grid[row][col + 1] != null && !grid[row][col + 1].flagged
                    && !this.reachesCeiling && !grid[row][col + 1].visited) {
                markAttached(row, col + 1);
            }

            // Check ball at lower right
            if (row + 1 < ROWS && grid[row + 1][col] != null && !grid[row + 1][col].flagged
                    && !this.reachesCeiling && !grid[row + 1][col].visited) {
                markAttached(row + 1, col);
            }

            // Check ball at lower left
            if (row + 1 < ROWS && col > 0 && grid[row + 1][col - 1] != null
                    && !grid[row + 1][col - 1].flagged && !this.reachesCeiling
                    && !grid[row + 1][col - 1].visited) {
                markAttached(row + 1, col - 1);
            }
        }
        // Neighbours of a ball in an even row
        if (row % 2 == 0) {
            // Check ball at upper left
            if (row > 0) {
                if (grid[row - 1][col] != null && !grid[row - 1][col].flagged
                        && !this.reachesCeiling && !grid[row - 1][col].visited) {
                    markAttached(row - 1, col);
                }
            } else if (row <= 0) {
                this.reachesCeiling = true;
                return 1;
            }

            // Check ball at upper right
            if (row > 0 && col + 1 < COLS) {
                if (grid[row - 1][col + 1] != null && !grid[row - 1][col + 1].flagged
                        && !this.reachesCeiling && !grid[row - 1][col + 1].visited) {
                    markAttached(row - 1, col + 1);
                }
            } else if (row <= 0) {
                this.reachesCeiling = true;
                return 1;
            }

            // Check ball at left
            if (col > 0 && grid[row][col - 1] != null && !grid[row][col - 1].flagged
                    && !this.reachesCeiling && !grid[row][col - 1].visited) {
                markAttached(row, col - 1);
            }

            // Check ball at Right
            if (col + 1 < COLS && grid[row][col + 1] != null && !grid[row][col + 1].flagged
                    && !this.reachesCeiling && !grid[row][col + 1].visited) {
                markAttached(row, col + 1);
            }

            // Check ball at lower left
            if (row + 1 < ROWS && grid[row + 1][col] != null && !grid[row + 1][col].flagged
                    && !this.reachesCeiling && !grid[row + 1][col].visited) {
                markAttached(row + 1, col);
            }

            // Check ball at lower right
            if (row + 1 < ROWS && col + 1 < COLS && grid[row + 1][col + 1] != null
                    && !grid[row + 1][col + 1].flagged && !this.reachesCeiling
                    && !grid[row + 1][col + 1].visited) {
                markAttached(row + 1, col + 1);
            }
        }

        // The return value is always 1, and callers use reachesCeiling instead.
        return 1;
    }

    /**
     * Finds bubbles no longer connected to the ceiling once the popped group is ignored, and flags
     * them with flag() so removeFlagged drops them.
     */
    private void dropDetached() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    // Clears the marks from the previous shot. Otherwise, stale visited or held
                    // marks would skip or wrongly flag bubbles.
                    grid[row][col].visited = false;
                    grid[row][col].held = false;
                }
            }
        }
        // Scans from the bottom up. Each unflagged bubble not yet resolved starts one flood over
        // its connected group.
        for (int i = ROWS - 1; i >= 0; i--) {
            for (int j = COLS - 1; j >= 0; j--) {
                if (grid[i][j] != null) {
                    if (!(grid[i][j].flagged) && !grid[i][j].held) {
                        this.reachesCeiling = false;
                        markAttached(i, j);
                        if (!this.reachesCeiling) {
                            for (int row = 0; row < ROWS; row++) {
                                for (int col = 0; col < COLS; col++) {
                                    if (grid[row][col] != null && grid[row][col].visited) {
                                        // The whole flooded group never reached the ceiling, so it
                                        // is flagged for removal with the popped bubbles.
                                        grid[row][col].flag();
                                        grid[row][col].visited = false;
                                    }
                                }
                            }
                        } else {
                            for (int row = 0; row < ROWS; row++) {
                                for (int col = 0; col < COLS; col++) {
                                    if (grid[row][col] != null && grid[row][col].visited) {
                                        // The group reaches the ceiling. held marks it as
                                        // resolved, so later start cells in it are not flooded
                                        // again.
                                        grid[row][col].held = true;
                                        grid[row][col].visited = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the board a chance to move the Bubbles down or to signal it is time
     * for a new row.
     *
     * @return true if the Bubbles were scrolled.
     */
    public final boolean tickRows() {
        long dropTime;
        long levelDelay;
        // A zero lastDropTime means no level has started yet, so nothing scrolls.
        if (this.lastDropTime > 0) {
            dropTime = System.currentTimeMillis() - this.lastDropTime;
            levelDelay = LevelConfig.getLevelDelay(level);
            if (levelDelay <= dropTime) {
                // This value is a pixel count that yOffset and the ceiling both move by, so they
                // stay in step.
                int pixels = LevelConfig.getDropPixels(level);
                yOffset += pixels;
                scroller.moveDown(pixels);
                // Every bubble is repositioned, because pixelY depends on yOffset.
                this.layoutBubbles();
                // The timer restarts from now, not from the due time, so a late tick does not
                // cause a burst of catch-up drops.
                this.lastDropTime = System.currentTimeMillis();
                if (this.isDangerous()) {
                    animateBubbles();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the playing field is in a dangerous state
     */
    private boolean isDangerous() {
        int bottomY;
        // Compares the top pixel of the lowest occupied row with dangerRow. If the grid is empty,
        // lowestRow gives 0, so the top row is tested.
        bottomY = pixelY(lowestRow());
        if (bottomY >= this.dangerRow) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the playing field is empty
     */
    private boolean isEmpty() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Level completed.
     */
    private void nextLevel() {
        level++;
        // Reports newScore, which holds the running score after the last pop.
        screen.updateStatus(level, newScore);
        screen.resetLauncher();
        screen.showLevelScreen();
        // startLevel resets yOffset and the timer and refills the grid for the new level.
        startLevel();
    }

    /**
     * Game over animation.
     */
    private void animateBubbles() {
        // Play GAME OVER music
        if (sounds.isSoundEnabled()) {
            sounds.playGameOver();
        }
        // Mark all bubbles as dead
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    // Only bubbles on the grid are marked. The game-over screen is shown after all
                    // are marked.
                    grid[row][col].markDead();
                }
            }
        }
        screen.showGameOver();
    }

    /**
     * Returns the lowest occupied row on the playing field
     */
    private int lowestRow() {
        for (int row = ROWS - 1; row >= 0; row--) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != null) {
                    return row;
                }
            }
        }
        // An empty grid yields row 0, the same as a grid whose only bubbles are in the top row.
        return 0;
    }
}
