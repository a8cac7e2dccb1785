/**
 * Runs a menu-and-mahjong game as a state machine keyed by screenId. update calls handleInput and
 * then tick once per frame, paint draws whatever screen is current, and changeScreen does each
 * screen's setup (cursor bounds, image loads, Clock calls, scoring) before it switches. All state
 * sits in static fields that these methods share with MahjongTable, PlayerHand and MainMIDlet, and
 * saveState, restoreState and the resume fields let menus return to an interrupted game screen.
 * Progress, settings and high scores are written to MainMIDlet.store under short keys. An
 * exception in update or paint is caught and sends play to screen 370, which prints dialogText.
 */
public final class TileGame implements Scene {
    /**
     * String ids of the main menu items, which drawMenuItems reads at index cursor. The array is
     * not final, because changeScreen(40) rewrites entry 1 to match the game state.
     */
    public static int[] menuTextIds = {9, 83, 3, 4, 84, 5, 6, 7};
    public static final int[] gameMenuTextIds = {61, 9, 4, 10};
    
    /**
     * Key bits set by setKeyState. consumeKey clears them one mask at a time, and changeScreen
     * clears them all, so a key that changes screen is not seen again by the new screen.
     */
    public static int inputFlags = 0;
    public static int screenId = 0;
    public static int cursor = 0;
    /**
     * confirmScreen is where dialog 90 goes on its positive key (bit 64). previousScreen is where
     * it goes on its negative key (bit 32), and changeScreen(90) records it.
     */
    public static int confirmScreen = 0;
    public static int previousScreen = 0;
    /**
     * Set by every changeScreen and cleared by tick after a screen's one-time work, such as image
     * loading, shuffling or discarding, has run once.
     */
    public static boolean firstFrame = true;
    /**
     * True only when screen 340 is entered straight from dialog 90. tick then goes on to 280
     * instead of showing the dialog again.
     */
    public static boolean resultPending = false;
    /**
     * savedScreen, savedCursor, savedMin and savedMax are a snapshot taken by saveState.
     * restoreState writes them back without calling changeScreen, so the screen's per-entry setup
     * is not redone.
     */
    public static int savedScreen = 0;
    public static int savedCursor = 0;
    public static int savedMin = 0;
    public static int savedMax = 0;
    /**
     * Where screen 240 (on back) and step 290 return to. changeScreen copies them from the saved
     * snapshot only when 240 is entered from 220. changeScreen(280) sets resumeScreen to 280,
     * which makes 290 start a deal instead.
     */
    public static int resumeScreen = 0;
    public static int resumeCursor = 0;
    public static int resumeMax = 0;
    public static int pendingTile = 0;
    public static boolean inSettings = false;
    /**
     * Inclusive cursor range. Menus wrap from below minCursor to maxCursor and from above
     * maxCursor to minCursor.
     */
    public static int minCursor = 0;
    public static int maxCursor = 0;
    /**
     * Counts paint calls, not ticks. Screen timers compare it against screenEnterFrame, and
     * blinking tests single bits: bit 2 flips every two frames and bit 4 every four.
     */
    public static int frameCounter = 0;
    public static int screenEnterFrame = 0;
    /**
     * Starts at -1 so that step 0 of the deal animation in tick is counted as a new step.
     */
    public static int lastAnimStep = -1;
    public static long screenEnterTime = 0L;
    public static long lastScrollTime = 0L;
    public static String dialogText = "";
    public static int dialogPositive = -1;
    public static int dialogNegative = -1;
    /**
     * Tile index used by the purchase screens 250 and 360 and by the confirm dialog. It must be at
     * least 0 before either screen paints, because it picks an image region and a price.
     */
    public static int selectedTile = -1;
    public static Painter painter = null;
    /**
     * Three label sprites built in the constructor. Index 0 uses the wider width table, and 1 and
     * 2 the narrower one. Which sprite is chosen marks a state such as "unaffordable" or "usable
     * here".
     */
    public static TextSprite[] labelSprites = new TextSprite[3];
    /**
     * One PlayerHand per seat, 0 to 3. Seat 0 is the seat steered by keys, and the other seats act
     * in tick.
     */
    public static PlayerHand[] players = new PlayerHand[4];
    /**
     * Three ranks for each of the three difficulty levels, at index difficulty * 3 + rank, with
     * rank 0 the highest.
     */
    public static int[] highScores = new int[9];
    public static int[] tileCounts = new int[9];
    /**
     * False until the current seat's hand has been scored on entering 160. 260 resets it on each
     * draw, and the kong paths reset it after a replacement draw.
     */
    public static boolean turnChecked = false;
    /**
     * While true, item 0 of the in-game menu (the tile grid on 240) is hidden. It is set when a
     * tile is used and cleared when play comes back round to seat 0.
     */
    public static boolean roundOver = false;
    public static boolean won = false;
    public static boolean roundInProgress = false;
    public static boolean hasSave = false;
    /**
     * The seat that won the round, or -1. Scoring on 300 and the dealer rotation on 230/300 read
     * it.
     */
    public static int claimSeat = -1;
    /**
     * Message shown on grid, shop and end screens. noticeFrame records when it was set, and tick
     * drops it after a fixed number of frames.
     */
    public static String notice = null;
    public static int noticeFrame = 0;
    /**
     * Vertical offset of the text on screen 310. It starts at 84 on entry and tick lowers it to
     * scroll the lines upward.
     */
    public static int scrollOffset;
    public static int difficulty = 0;
    /**
     * Lowest hand score that counts as a win. Settings cycle it through 1, 2, 3 and back to 1.
     */
    public static int minFan = 1;
    /**
     * Score of the last hand checked. Screen 300 uses it both to pick the payout level and as its
     * caption.
     */
    public static int lastHandValue = 0;

    /**
     * specialTiles, basePrices, tileCounts and tileInPlay are all indexed by the same nine tile
     * kinds, drawn as a 3x3 grid.
     */
    public static final boolean[] specialTiles = {false, true, false, true, true, false, false, false, false};
    /**
     * Prices by tile kind, before getPrice adjusts them for the chosen character.
     */
    public static final int[] basePrices = {10000, 10000, 30000, 10000, 50000, 99999, 10000, 10000, 10000};
    public static final int[] aboutTextIds = {19, 20, 21, 22, 96};

    /**
     * Upper bound on how many tiles may be marked on swap screen 320. It is set to 1 or to the
     * whole hand before entering.
     */
    public static int requiredTiles = 0;
    public static boolean[] selectedTiles = null;
    /**
     * Sized from specialTiles so that the per-kind arrays stay the same length. changeScreen(280)
     * clears it before each deal.
     */
    public static boolean[] tileInPlay = new boolean[specialTiles.length];
    /**
     * Per-seat marks written by findWinningSeat.
     */
    public static int[] winningSeats = new int[4];

    /**
     * Builds the three label sprites from the characters of string 16. Each gets a 13-entry width
     * table, sprite 0 the 8-valued table and sprites 1 and 2 the 6-valued one.
     */
    public TileGame() {
        char[] chars = MainMIDlet.getString(16).toCharArray();
        byte[][] widths = {
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
            {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}
        };
        labelSprites[0] = new TextSprite((short)13, widths[0], (byte)10, chars);
        labelSprites[1] = new TextSprite((short)14, widths[1], (byte)8, chars);
        labelSprites[2] = new TextSprite((short)15, widths[1], (byte)8, chars);
    }

    /**
     * Starts at logo screen 20. tick moves on to title 30 after two seconds.
     */
    public final void showTitle() {
        changeScreen(20);
    }

    /**
     * step tells which phase failed, input (0) or tick (1), and the error text adds the screen id,
     * for example "update:1,160".
     */
    public final void update() {
        int step = 0;
        try {
            handleInput();
            step = 1;
            tick();
        } catch (Exception e) {
            dialogText = new StringBuffer().append("update:").append(step).append(",").append(screenId).toString();
            changeScreen(370);
        }
    }

    /**
     * Each call replaces the flags entirely, so only the latest key is held. Codes -1/50 set bit
     * 1, -2/56 bit 2, -3/52 bit 4, -4/54 bit 8, -5/53 bit 16, -6 bit 64 and -7 bit 32.
     */
    public final void setKeyState(int key) {
        inputFlags = 0;
        switch (key) {
            case -1: case 50:
                inputFlags |= 1;
                break;
            case -2: case 56:
                inputFlags |= 2;
                break;
            case -3: case 52:
                inputFlags |= 4;
                break;
            case -4: case 54:
                inputFlags |= 8;
                break;
            case -5: case 53:
                inputFlags |= 16;
                break;
            case -6:
                inputFlags |= 64;
                break;
            case -7:
                inputFlags |= 32;
        }
        // Any unmapped key sets bit 128, so a check with mask -1 ("any key") still sees the press.
        if (inputFlags == 0) inputFlags |= 128;
    }

    /**
     * Each screen case draws its content and picks soft key string ids and offsets, and the shared
     * code after the switch draws the keys and the blinking prompt. step is updated along the way
     * so that the error text names the last section reached.
     */
    public final void paint(Painter screen) {
        int step = 0;
        try {
            // Caches the painter in a static field. drawIcon, changeScreen's image loads and tick
            // all read it, so paint must run once before they can work.
            if (painter != screen) painter = screen;
            frameCounter++;
            int leftKeyText = -1;
            int keyOffsetX = 0, yOffset = 0;
            int rightKeyText = -1;
            int showHelp = 0;
            int helpTop = 1;

            switch (screenId) {
                case 20: // Logo
                    painter.setColor(16777215);
                    painter.fillRect(0, 0, 176, 208);
                    // 88,104 is the centre of the 176 x 208 area filled just above. setAnchor
                    // computes drawX and drawY from the image size and anchor 18.
                    MainMIDlet.setAnchor(88, 104, painter.getImageWidth(0), painter.getImageHeight(0), 18);
                    painter.drawImage(0, MainMIDlet.drawX, MainMIDlet.drawY);
                    break;

                case 30: // Title
                    drawIcon((short)1, 88, 104, 18);
                    showHelp = 1;
                    helpTop = 0;
                    break;

                case 40: // Main menu
                    step = 9;
                    drawIcon((short)1, 88, 104, 18);
                    drawMenuItems(menuTextIds);
                    leftKeyText = 59;
                    rightKeyText = 7;
                    keyOffsetX = -2;
                    yOffset = 2;
                    step = 10;
                    break;

                case 50: // Settings
                    drawIcon((short)1, 88, 104, 18);
                    drawOptionLabel();
                    leftKeyText = 59;
                    rightKeyText = 0;
                    keyOffsetX = -2;
                    yOffset = 2;
                    break;

                case 60: // High scores
                    drawIcon((short)10, 88, 104, 18);
                    drawOutlinedText(MainMIDlet.getString(84), 88, 22, 16777215, 0, 10);
                    painter.setColor(0);
                    // cursor runs 0 to 2 on this screen and chooses the difficulty block. String
                    // 73 + cursor is the same difficulty label that the settings screen shows.
                    drawCaption(MainMIDlet.getString(73 + cursor), 88, 45, 10);
                    for (int i = 0; i < 3; i++) {
                        // Prints the three ranks for that difficulty, spaced font height plus 3
                        // below y 45. For cursor 1 it shows highScores[3] to highScores[5].
                        drawCaption(new StringBuffer().append("").append(highScores[cursor * 3 + i]).toString(), 88, 45 + (i + 1) * (painter.getFontHeight() + 3), 10);
                    }
                    painter.drawImageRegion(22, 5, 104, 5, 10, -83, 0);
                    painter.drawImageRegion(22, 166, 104, 5, 10, -78, 0);
                    rightKeyText = 1;
                    break;

                case 70:
                    drawIcon((short)10, 88, 104, 18);
                    drawOutlinedText(MainMIDlet.getString(5), 88, 22, 16777215, 0, 10);
                    painter.setColor(0);
                    int y = 45;
                    for (int i = 0; i < 5; i++) {
                        // Strings 99 to 103 are each wrapped to width 134 into MainMIDlet.words.
                        // Continuation lines are indented by twice the width of "2 -" so that they
                        // line up past a leading number.
                        MainMIDlet.splitWords(MainMIDlet.getString(99 + i), -1, 134);
                        for (int w = 0; w < MainMIDlet.words.length; w++) {
                            drawCaption(MainMIDlet.words[w], w > 0 ? 25 + 2 * painter.stringWidth("2 -") : 25, y, 9);
                            y += painter.getFontHeight() + 1;
                        }
                    }
                    rightKeyText = 1;
                    break;

                case 80:
                    drawIcon((short)10, 88, 104, 18);
                    drawOutlinedText(MainMIDlet.getString(6), 88, 22, 16777215, 0, 10);
                    painter.setColor(0);
                    for (int i = 0; i < aboutTextIds.length; i++) {
                        drawCaption(MainMIDlet.getString(aboutTextIds[i]), 88, 45 + i * (painter.getFontHeight() + 1), 10);
                    }
                    rightKeyText = 1;
                    break;

                case 90: // Dialog
                    drawIcon((short)10, 88, 104, 18);
                    // MainMIDlet.words was filled from dialogText by changeScreen(90). That holds
                    // while nothing else re-splits text before this screen paints.
                    for (int i = 0; i < MainMIDlet.words.length; i++) {
                        painter.drawString(MainMIDlet.words[i], 26, 50 + i * (painter.getFontHeight() + 1));
                    }
                    leftKeyText = dialogPositive;
                    rightKeyText = dialogNegative;
                    break;

                case 100: // Player selection
                    drawIcon((short)10, 88, 104, 18);
                    drawIcon((short)9, 88, 104, 18);
                    drawIcon((short)11, 88, 18, 10);
                    // Bit 4 of frameCounter moves these two images 5 pixels in and out, which
                    // makes them pulse toward each other.
                    painter.drawImageRegion(22, 22 + ((frameCounter & 4) != 0 ? 5 : 0), 115, 10, 16, -22, -32);
                    painter.drawImageRegion(22, 144 - ((frameCounter & 4) != 0 ? 5 : 0), 115, 10, 16, -32, -32);
                    painter.setClip(0, 0, 176, 208);
                    // cursor is 0 to 5 on this screen (maxCursor 5), so icons 3 to 8 are the six
                    // choices, and strings 44+ and 51+ describe them.
                    drawIcon((short)(3 + cursor), 88, 115, 18);
                    painter.drawImageRegion(22, 4 + cursor * 25, 19, 43, 54, -90, 0);
                    painter.setClip(0, 0, 176, 208);
                    drawOutlinedText(MainMIDlet.getString(44 + cursor), 88, 162, 0, 16777215, 10);
                    drawOutlinedText(new StringBuffer().append(MainMIDlet.getString(50)).append(":").append(MainMIDlet.getString(51 + cursor)).toString(), 88, 176, 0, 16777215, 10);
                    leftKeyText = 59;
                    rightKeyText = 1;
                    break;

                case 110:
                    drawIcon((short)10, 88, 104, 18);
                    drawIcon((short)9, 88, 104, 18);
                    painter.drawImageRegion(22, 22 + ((frameCounter & 4) != 0 ? 5 : 0), 115, 10, 16, -22, -32);
                    painter.drawImageRegion(22, 144 - ((frameCounter & 4) != 0 ? 5 : 0), 115, 10, 16, -32, -32);
                    painter.setClip(0, 0, 176, 208);
                    drawOutlinedText(MainMIDlet.getString(57 + cursor), 88, 21, 0, 16777215, 10);
                    // Image 2 holds two frames side by side, each s wide. Shifting by -cursor * s
                    // shows the left frame for cursor 0 and the right one for cursor 1.
                    int s = painter.getImageWidth(2) / 2;
                    int h = painter.getImageHeight(2);
                    MainMIDlet.setAnchor(88, 104, s, h, 18);
                    painter.drawImageRegion(2, MainMIDlet.drawX, MainMIDlet.drawY, s, h, -cursor * s, 0);
                    painter.setClip(0, 0, 176, 208);
                    // Shows seat 0's money, for example "$6666", centred near the bottom edge with
                    // the large label sprite.
                    MainMIDlet.setAnchor(88, 183, labelSprites[0].textWidth(new StringBuffer().append("$").append(players[0].score).toString()), labelSprites[0].getHeight(), 34);
                    labelSprites[0].draw(painter, MainMIDlet.drawX, MainMIDlet.drawY, new StringBuffer().append("$").append(players[0].score).toString());
                    leftKeyText = 59;
                    rightKeyText = 1;
                    break;

                case 120:
                    drawIcon((short)10, 88, 104, 18);
                    break;

                case 140: // Tile shop
                    drawIcon((short)10, 88, 104, 18);
                    drawTileGrid();
                    drawOutlinedText(MainMIDlet.getString(23), 88, 168, 16777215, 0, 34);
                    leftKeyText = 62;
                    rightKeyText = 7;
                    break;

                case 145: // Tile purchase list
                    drawIcon((short)10, 88, 104, 18);
                    drawIcon((short)23, 88, 104, 18);
                    painter.drawImageRegion(22, (frameCounter & 2) != 0 ? 3 : 8, 31, 5, 10, -78, 0);
                    if ((frameCounter & 2) != 0) painter.drawImageRegion(22, 135, 125, 6, 3, -30, -28);
                    // Image 12 is a strip of nine equal tile cells, so cw is one cell wide and an
                    // offset of -t * cw selects tile kind t. The same arithmetic appears wherever
                    // tiles are drawn.
                    int cw = painter.getImageWidth(12) / 9;
                    int ch = painter.getImageHeight(12);
                    for (int i = 0; i < 4; i++) {
                        // Lists four rows starting at cursor, wrapping past maxCursor back to
                        // minCursor. With cursor 7 and max 8 the rows show kinds 7, 8, 0 and 1.
                        int t = i + cursor;
                        if (t > maxCursor) t = minCursor + (t - maxCursor - 1);
                        painter.drawImageRegion(12, 18, 26 + 23 * i, cw, ch, -t * cw, 0);
                        int li = 0;
                        // A price seat 0 cannot pay is drawn with sprite 1 instead of sprite 0.
                        if (players[0].score < getPrice(t)) li = 1;
                        labelSprites[li].draw(painter, 42, 33 + 23 * i, new StringBuffer().append("$").append(getPrice(t)).toString());
                        painter.setClip(0, 0, 176, 208);
                    }
                    // The detail area at the bottom shows the kind under the cursor: its cell, its
                    // name (string 24 + kind) and its description (33 + kind) wrapped to width 88.
                    painter.drawImageRegion(12, 8, 127, cw, ch, -cw * cursor, 0);
                    painter.setClip(0, 0, 176, 208);
                    painter.setColor(0);
                    painter.drawString(MainMIDlet.getString(24 + cursor), 9 + cw, 127 + (ch - painter.getFontHeight()) / 2);
                    MainMIDlet.splitWords(MainMIDlet.getString(33 + cursor), -1, 88);
                    for (int i = 0; i < MainMIDlet.words.length; i++) {
                        painter.drawString(MainMIDlet.words[i], 8, 127 + ch + 1 + i * (painter.getFontHeight() + 1));
                    }
                    MainMIDlet.setAnchor(88, 204, labelSprites[0].textWidth(new StringBuffer().append("$").append(players[0].score).toString()), labelSprites[0].getHeight(), 34);
                    labelSprites[0].draw(painter, MainMIDlet.drawX, MainMIDlet.drawY, new StringBuffer().append("$").append(players[0].score).toString());
                    if (notice != null) drawNotice(notice, 0, false);
                    leftKeyText = 62;
                    rightKeyText = 1;
                    break;

                case 150: // Initial deal
                    drawIcon((short)10, 88, 104, 18);
                    // Seats are drawn 2, 1, 3, 0. render(false) is used for every seat during the
                    // deal.
                    players[2].render(false);
                    players[1].render(false);
                    players[3].render(false);
                    players[0].render(false);
                    break;

                case 160:
                case 170:
                case 180:
                case 190:
                case 200:
                case 210:
                case 230:
                case 270:
                case 320:
                    drawIcon((short)10, 88, 104, 18);
                    // The shared game-table view. Most of the screens here differ only in which
                    // highlight and which help notice they add.
                    painter.setColor(1740800);
                    step = 1;
                    // Other seats' hands are drawn with true while tileInPlay[0] is set, or for
                    // the claiming seat on 270.
                    players[2].render(tileInPlay[0] || (screenId == 270 && claimSeat == 2));
                    step = 2;
                    players[1].render(tileInPlay[0] || (screenId == 270 && claimSeat == 1));
                    step = 3;
                    players[3].render(tileInPlay[0] || (screenId == 270 && claimSeat == 3));
                    step = 4;
                    players[0].render(false);
                    step = 5;
                    MahjongTable.paintDiscards();
                    painter.setClip(0, 0, 176, 208);

                    // highlight is a vertical offset into image 26, and -1 means none. Case 170
                    // falls through into 180, so both alternate between 12 and 18. blink then
                    // makes 170 and 200 show the highlight only on frames where bit 4 is set.
                    int highlight = -1;
                    int blink = 0;
                    switch (screenId) {
                        case 170:
                            blink = 1;
                        case 180:
                            highlight = (frameCounter & 2) == 0 ? 12 : 18;
                            break;
                        case 190:
                            highlight = 24;
                            break;
                        case 200:
                            blink = 1;
                            highlight = 6;
                            break;
                        case 320:
                            highlight = 0;
                            break;
                    }
                    if (highlight != -1 && (blink == 0 || (frameCounter & 4) != 0)) {
                        painter.drawImageRegion(26, 25, 161, 47, 5, 0, -highlight);
                    }

                    // Draws tile 30 + roundWind, passing dealerSeat, as the round marker at the
                    // centre.
                    MahjongTable.paintTile(30 + MahjongTable.roundWind, MahjongTable.dealerSeat, 88, 166 - painter.getImageHeight(18) / 4, true);
                    painter.setClip(0, 0, 176, 208);

                    // Notices drop 44 pixels lower while discardTop is below 39, and sit at the
                    // base position otherwise.
                    if (MahjongTable.discardTop < 39) yOffset = 44;
                    else yOffset = 0;

                    switch (screenId) {
                        case 160:
                            // These notices pass true for needHelp, so drawNotice shows them only
                            // while MainMIDlet.helpEnabled is on. The one on 160 appears only
                            // while seat 0 is to move.
                            if (MahjongTable.currentSeat == 0) drawNotice(MainMIDlet.getString(92), yOffset, true);
                            break;
                        case 170:
                            drawNotice(MainMIDlet.getString(90), yOffset, true);
                            break;
                        case 180:
                            drawNotice(MainMIDlet.getString(93), yOffset, true);
                            break;
                        case 190:
                            drawNotice(MainMIDlet.getString(94), yOffset, true);
                            break;
                        case 200:
                            drawNotice(MainMIDlet.getString(91), yOffset, true);
                            break;
                        case 230:
                            drawNotice(MainMIDlet.getString(60), 0, false);
                            break;
                        case 270:
                            // When seat 0 claims, its character portrait (icon 3 + character, as
                            // on 100) is shown with string 65. Any other claimer is named by
                            // string 76 + seat.
                            if (claimSeat == 0) {
                                drawIcon((short)(3 + players[0].character), 88, 104, 18);
                                drawOutlinedText(MainMIDlet.getString(65), 88, 104, 16777215, 0, 10);
                            } else {
                                drawNotice(new StringBuffer().append(MainMIDlet.getString(76 + claimSeat)).append(" ").append(MainMIDlet.getString(65)).toString(), 0, false);
                            }
                            break;
                        case 320:
                            drawNotice(MainMIDlet.getString(95), yOffset, true);
                            break;
                    }

                    labelSprites[1].draw(painter, 16, 195, new StringBuffer().append("$").append(players[0].score).toString());
                    int cnt = 0;
                    int tw = painter.getImageWidth(12) / 9;
                    int th = painter.getImageHeight(12);
                    // Each tile kind in play gets a small icon, packed leftward from x 160 along
                    // the bottom edge. The first is at 160 - tw, the second at 160 - 2 * tw, and
                    // so on.
                    for (int i = 0; i < 9; i++) {
                        if (tileInPlay[i]) {
                            cnt++;
                            painter.drawImageRegion(12, 160 - cnt * tw, 207 - th, tw, th, -i * tw, 0);
                        }
                    }
                    break;

                case 220: // In-game menu
                    drawIcon((short)10, 88, 104, 18);
                    // inSettings switches the in-game menu between its four game items and the
                    // three-item settings list.
                    if (inSettings) {
                        drawOptionLabel();
                        rightKeyText = 0;
                    } else {
                        drawMenuItems(gameMenuTextIds);
                        rightKeyText = 1;
                    }
                    leftKeyText = 59;
                    break;

                case 240:
                case 280:
                    drawIcon((short)10, 88, 104, 18);
                    drawTileGrid();
                    if (notice != null) drawNotice(notice, 0, false);
                    painter.setColor(0);
                    // Names the tile kind under the grid cursor below the grid.
                    drawCaption(MainMIDlet.getString(24 + cursor), 88, 168, 34);
                    leftKeyText = 59;
                    rightKeyText = 2;
                    break;

                case 250: // Buy tile animation
                case 360: // Confirm purchase
                    drawIcon((short)10, 88, 104, 18);
                    drawIcon((short)23, 88, 104, 18);
                    painter.drawImageRegion(22, (frameCounter & 2) != 0 ? 3 : 8, 31, 5, 10, -78, 0);
                    if ((frameCounter & 2) != 0) painter.drawImageRegion(22, 135, 125, 6, 3, -30, -28);
                    int tw2 = painter.getImageWidth(12) / 9;
                    int th2 = painter.getImageHeight(12);
                    // Shows only selectedTile, both in the list slot and in the detail area,
                    // together with its adjusted price.
                    painter.drawImageRegion(12, 18, 26, tw2, th2, -selectedTile * tw2, 0);
                    labelSprites[0].draw(painter, 42, 33, new StringBuffer().append("$").append(getPrice(selectedTile)).toString());
                    painter.drawImageRegion(12, 8, 127, tw2, th2, -tw2 * selectedTile, 0);
                    painter.setClip(0, 0, 176, 208);
                    painter.setColor(1153280);
                    painter.fillRect(55, 19, 8, 5);
                    painter.fillRect(55, 112, 8, 5);
                    painter.fillRect(15, 47, 26, 69);
                    painter.setColor(0);
                    painter.drawString(MainMIDlet.getString(24 + selectedTile), 8 + tw2, 127 + (th2 - painter.getFontHeight()) / 2);
                    // 360 asks for confirmation (string 63) and gets soft keys. 250 shows string
                    // 98 with no keys while tick counts down the purchase.
                    if (screenId == 360) {
                        painter.drawString(MainMIDlet.getString(63), 8, 127 + th2 + 1);
                        leftKeyText = 0;
                        rightKeyText = 42;
                    } else {
                        painter.drawString(MainMIDlet.getString(98), 8, 127 + th2 + 1);
                    }
                    break;

                case 300: // Round settlement
                    step = 6;
                    drawIcon((short)10, 88, 104, 18);
                    // Only the winning seat's hand is rendered with true.
                    players[2].render(claimSeat == 2);
                    players[1].render(claimSeat == 1);
                    players[3].render(claimSeat == 3);
                    players[0].render(false);
                    painter.setClip(0, 0, 176, 208);
                    drawPanel(0, 132);
                    painter.setColor(16734737);
                    // One block per seat, 20 pixels apart: the seat name, the signed round gain in
                    // sprite 1, and the new total in sprite 2 just below.
                    for (int i = 0; i < 4; i++) {
                        painter.drawString(MainMIDlet.getString(76 + i), 30, 47 + 20 * i);
                        drawCaption(new StringBuffer().append("").append(lastHandValue).append(MainMIDlet.getString(82)).toString(), 88, 168, 34);
                        String sign = "-";
                        if (players[i].roundGain > 0) sign = "+";
                        String deltaStr = new StringBuffer().append(sign).append(Math.abs(players[i].roundGain)).toString();
                        labelSprites[1].draw(painter, 88, 47 + 20 * i, deltaStr);
                        labelSprites[2].draw(painter, 88, 56 + 20 * i, new StringBuffer().append("").append(players[i].score).toString());
                        painter.setClip(0, 0, 176, 208);
                    }
                    // The winning discard is shown only when the win came from another seat's
                    // discard, meaning the claimer is not the seat whose turn it was.
                    if (claimSeat != MahjongTable.currentSeat) {
                        MahjongTable.paintTile(MahjongTable.discards[MahjongTable.discardTop], 0, 22, 168 - painter.getImageHeight(18) / 4, true);
                    }
                    step = 7;
                    break;

                case 310: // Scrolling text
                    drawIcon((short)10, 88, 104, 18);
                    painter.setClip(21, 41, 134, 130);
                    for (int i = 0; i < MainMIDlet.words.length; i++) {
                        int y2 = scrollOffset + 38 + 1 + (i * painter.getFontHeight() + 2);
                        if (y2 > 38 - painter.getFontHeight() && y2 < 132) {
                            painter.drawString(MainMIDlet.words[i], 26, y2);
                        }
                    }
                    painter.setClip(0, 0, 176, 208);
                    showHelp = 1;
                    helpTop = 0;
                    break;

                case 330: // Game over
                    step = 8;
                    // won, set by changeScreen(330), picks icon 16 or 17.
                    drawIcon(won ? (short)16 : (short)17, 88, 104, 18);
                    if (notice != null) drawNotice(notice, 20, false);
                    showHelp = 1;
                    step = 9;
                    break;

                case 350:
                    drawIcon((short)10, 88, 104, 18);
                    // On 350 the cursor holds the random tile kind just given (changeScreen puts
                    // it in minCursor and then cursor), so the notice names that tile after string
                    // 15.
                    drawNotice(new StringBuffer().append(MainMIDlet.getString(15)).append(MainMIDlet.getString(24 + cursor)).toString(), 0, false);
                    break;

                case 370: // Error screen
                    painter.setColor(0);
                    painter.fillRect(0, 0, 176, 208);
                    painter.setColor(16711680);
                    // Prints the error text that update or paint stored in dialogText.
                    painter.drawString(dialogText, 0, 0);
                    break;

                case 380:
                    painter.setColor(0);
                    painter.fillRect(0, 0, 176, 208);
                    break;
            }

            // Draw left soft key
            if (leftKeyText != -1) {
                // leftKeyText and rightKeyText hold string ids for the left and right soft key
                // labels, and -1 leaves that key blank. keyOffsetX and yOffset nudge both keys.
                MainMIDlet.setAnchor(2 + keyOffsetX, 206 + yOffset, 35, 16, 33);
                // Draws the key background from image 22 at the anchored position and resets the
                // clip that drawImageRegion leaves set.
                painter.drawImageRegion(22, MainMIDlet.drawX, MainMIDlet.drawY, 35, 16, -20, 0);
                painter.setClip(0, 0, 176, 208);
                drawOutlinedText(MainMIDlet.getString(leftKeyText), 3 + keyOffsetX, 205 + yOffset, 15204261, 867074, 33);
            }
            // Draw right soft key
            if (rightKeyText != -1) {
                // The right key mirrors the left one. Its x is measured from 174 inward, so
                // keyOffsetX moves the two keys in opposite directions.
                MainMIDlet.setAnchor(174 - keyOffsetX, 206 + yOffset, 35, 16, 36);
                painter.drawImageRegion(22, MainMIDlet.drawX, MainMIDlet.drawY, 35, 16, -42, -28);
                painter.setClip(0, 0, 176, 208);
                drawOutlinedText(MainMIDlet.getString(rightKeyText), 174 - keyOffsetX, 205 + yOffset, 15204261, 867074, 36);
            }
            // Blinking prompt text
            if (showHelp != 0 && (frameCounter >> 2 & 1) != 0) {
                painter.setColor(16777215);
                drawOutlinedText(MainMIDlet.getString(13), 88, helpTop != 0 ? 3 : 206, 0, 16777215, 2 | (helpTop != 0 ? 8 : 32));
            }
        } catch (Exception e) {
            // Any drawing failure becomes error screen 370, labelled with the last step reached.
            // This does not reset frameCounter.
            dialogText = new StringBuffer().append("paint error:").append(step).toString();
            changeScreen(370);
        }
    }

    /**
     * Shows only the current item, ids[cursor], on a panel (icon 24). The panel is at the centre
     * in game menu 220 and lower down on the main menu.
     */
    public final void drawMenuItems(int[] ids) {
        drawIcon((short)24, 88, screenId == 220 ? 104 : 173, 18);
        painter.setClip(0, 0, 176, 208);
        painter.setColor(0);
        drawCaption(MainMIDlet.getString(ids[cursor]), 88, screenId == 220 ? 104 : 173, 18);
    }

    /**
     * Builds one line for the current option. Settings 50 has five options: the Clock toggle, the
     * help toggle, difficulty (string 73 + difficulty), minFan, and back. The in-game list on 220
     * has the two toggles and back. Strings 17 and 18 are the on and off suffixes.
     */
    public final void drawOptionLabel() {
        drawIcon((short)24, 88, screenId == 50 ? 173 : 104, 18);
        painter.setClip(0, 0, 176, 208);
        String text = "";
        if (screenId == 50) {
            switch (cursor) {
                case 0: text = new StringBuffer().append(MainMIDlet.getString(11)).append(MainMIDlet.getString(Clock.isEnabled() ? 17 : 18)).toString(); break;
                case 1: text = new StringBuffer().append(MainMIDlet.getString(85)).append(MainMIDlet.getString(MainMIDlet.helpEnabled ? 17 : 18)).toString(); break;
                case 2: text = new StringBuffer().append(MainMIDlet.getString(71)).append(MainMIDlet.getString(73 + difficulty)).toString(); break;
                case 3: text = new StringBuffer().append(MainMIDlet.getString(72)).append(minFan).toString(); break;
                case 4: text = MainMIDlet.getString(1); break;
            }
            painter.setColor(0);
            drawCaption(text, 88, 173, 18);
        } else {
            switch (cursor) {
                case 0: text = new StringBuffer().append(MainMIDlet.getString(11)).append(MainMIDlet.getString(Clock.isEnabled() ? 17 : 18)).toString(); break;
                case 1: text = new StringBuffer().append(MainMIDlet.getString(85)).append(MainMIDlet.getString(MainMIDlet.helpEnabled ? 17 : 18)).toString(); break;
                case 2: text = MainMIDlet.getString(1); break;
            }
            painter.setColor(0);
            drawCaption(text, 88, 104, 18);
        }
    }

    /**
     * Lays out the nine kinds as a 3 x 3 grid, 43 pixels per column and 30 per row, each with its
     * owned count. On 240 the count of special kinds uses sprite 2, and on 280 the count of
     * ordinary kinds does. Those are the kinds each screen accepts, so sprite 2 marks what can be
     * used. Other screens use sprite 0.
     */
    public final void drawTileGrid() {
        drawIcon((short)25, 88, 104, 18);
        int tw = painter.getImageWidth(12) / 9;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int idx = row * 3 + col;
                painter.drawImageRegion(12, 25 + 43 * col, 41 + 30 * row, tw, painter.getImageHeight(12), -idx * tw, 0);
                int li = 0;
                switch (screenId) {
                    case 240:
                        if (specialTiles[idx]) li = 2;
                        else li = 1;
                        break;
                    case 280:
                        if (specialTiles[idx]) li = 1;
                        else li = 2;
                        break;
                }
                labelSprites[li].draw(painter, 50 + 43 * col, 51 + 30 * row, new StringBuffer().append("").append(tileCounts[idx]).toString());
                painter.setClip(0, 0, 176, 208);
            }
        }
        // The blinking frame goes to column cursor % 3 and row cursor / 3. Cursor 5 gives column
        // 2, row 1, and a rectangle at x 109, y 69.
        if ((screenId == 240 || screenId == 280) && (frameCounter & 2) != 0) {
            painter.setColor(16711680);
            painter.drawRect(23 + 43 * (cursor % 3), 39 + 30 * (cursor / 3), 38, 30);
        }
    }

    /**
     * With needHelp set the notice is skipped entirely while help is off. The panel height grows
     * with the wrapped line count: 5 + lines * (font height + 1).
     */
    public final void drawNotice(String text, int yOff, boolean needHelp) {
        if (!MainMIDlet.helpEnabled && needHelp) return;
        MainMIDlet.splitWords(text, -1, 130);
        drawPanel(yOff, 5 + MainMIDlet.words.length * (painter.getFontHeight() + 1));
        painter.setColor(0);
        if (screenId == 330) System.out.println("mb4");
        for (int i = 0; i < MainMIDlet.words.length; i++) {
            painter.drawString(MainMIDlet.words[i], 23, 41 + yOff + i * (painter.getFontHeight() + 1));
        }
    }

    /**
     * Three outlines, each one pixel further in, then a fill inside them, all offset vertically by
     * yOff.
     */
    public final void drawPanel(int yOff, int height) {
        painter.setColor(16770217);
        painter.drawRect(20, 38 + yOff, 136, height);
        painter.setColor(16021281);
        painter.drawRect(21, 39 + yOff, 135, height - 1);
        painter.setColor(16364314);
        painter.drawRect(21, 39 + yOff, 134, height - 2);
        painter.setColor(16050076);
        painter.fillRect(22, 40 + yOff, 133, height - 3);
    }

    /**
     * Order matters. Flags and cursor bounds are reset first, then the per-screen setup runs while
     * screenId still holds the old screen. Cases 40, 90, 220, 240 and 340 use that to branch on
     * where play came from. Only at the end are cursor, screenId and the entry time and frame set.
     */
    public final void changeScreen(int screen) {
        // Asks for garbage collection before screens that may load images.
        System.gc();
        inputFlags = 0;
        minCursor = 0;
        firstFrame = true;
        switch (screen) {
            case 30:
                painter.loadImage(1);
                Clock.stop();
                Clock.play(0, true);
                break;
            case 40:
                // Coming from title 30 loads image 0 and the stored progress. Coming from anywhere
                // else restarts Clock with 0 and reloads image 1.
                if (screenId == 30) {
                    painter.loadImage(0);
                    loadProgress();
                } else {
                    Clock.stop();
                    Clock.play(0, true);
                    painter.loadImage(1);
                }
                minCursor = 2;
                // Main menu items below minCursor are hidden. Item 0 (restoreState) shows once a
                // deal has started (roundInProgress), and item 1 (screen 110) shows while a save
                // exists. menuTextIds is shared static data, and its entry 1 label is swapped to
                // match.
                if (roundInProgress) {
                    minCursor = 0;
                    menuTextIds[1] = 97;
                } else if (hasSave) {
                    minCursor = 1;
                    menuTextIds[1] = 83;
                }
                // Menu items run to the last entry, index 7, which exits.
                maxCursor = menuTextIds.length - 1;
                break;
            case 50:
                minCursor = 0;
                maxCursor = 4;
                break;
            case 60:
                minCursor = 0;
                maxCursor = 2;
                break;
            case 70:
                minCursor = 0;
                maxCursor = 1;
                break;
            case 90:
                // Records the screen to return to on the negative key, then wraps dialogText into
                // MainMIDlet.words for painting.
                previousScreen = screenId;
                MainMIDlet.splitWords(dialogText, -1, 132);
                break;
            case 100:
                // Starting a new game discards the save flags, puts dealer and wind back to 0 and
                // empties the owned tile counts.
                roundInProgress = false;
                hasSave = false;
                painter.loadImage(9);
                painter.loadImage(11);
                maxCursor = 5;
                MahjongTable.dealerSeat = 0;
                MahjongTable.roundWind = 0;
                for (int i = 0; i < tileCounts.length; i++) tileCounts[i] = 0;
                break;
            case 110:
                painter.loadImage(9);
                painter.loadImage(2);
                maxCursor = 1;
                break;
            case 145:
                maxCursor = 8;
                break;
            case 150:
                roundInProgress = true;
                // Entering the deal resets all four hands and the animation step counter. tick
                // then shuffles the wall on the first frame.
                for (int i = 0; i < 4; i++) players[i].reset();
                lastAnimStep = -1;
                roundOver = false;
                break;
            case 160:
                dialogText = "selecttile";
                for (int i = 0; i < 4; i++) painter.loadImage(18 + i);
                // cursor starts at maxCursor (see the second switch below), which is handSize.
                // That is the slot of the freshly drawn tile, the same value 260 puts in selected.
                maxCursor = players[MahjongTable.currentSeat].wall.handSize;
                break;
            case 180:
                // countClaims is told whether seat 0 is next after the discarder, which is the
                // case when the current seat is 3.
                maxCursor = MahjongTable.countClaims(players[0].wall.hand, MahjongTable.discards[MahjongTable.discardTop], MahjongTable.currentSeat == 3) - 1;
                break;
            case 190:
                // The option count minus one. A count of 0 leaves maxCursor at -1, and tick then
                // drops straight back to 160.
                maxCursor = MahjongTable.countKongs(players[0].wall.hand, players[0].wall.exposedTiles, players[0].wall.pongTiles) - 1;
                break;
            case 210:
                dialogText = "discard";
                break;
            case 220:
                inSettings = false;
                // saveState runs before the bounds change, so the snapshot holds the interrupted
                // game screen that restoreState returns to.
                saveState();
                // Item 0 (the tile grid) is reachable only when no tile has been used this round,
                // seat 0 is to move, and the menu was opened from 160.
                minCursor = roundOver || MahjongTable.currentSeat != 0 || screenId != 160 ? 1 : 0;
                maxCursor = gameMenuTextIds.length - 1;
                break;
            // 230 clears claimSeat and then falls through into 270's Clock.stopAll.
            case 230:
                claimSeat = -1;
            case 270:
                Clock.stopAll();
                break;
            case 240:
                // Only an entry from menu 220 copies the snapshot into the resume fields, so back
                // on 240 and step 290 return to the interrupted game screen.
                switch (screenId) {
                    case 220:
                        resumeScreen = savedScreen;
                        resumeCursor = savedCursor;
                        resumeMax = savedMax;
                        break;
                }
                maxCursor = 8;
                break;
            case 280:
                // Saves, then clears every tile in play before the next deal. resumeScreen 280
                // makes step 290 start the deal once a tile is chosen.
                saveProgress();
                for (int i = 0; i < tileInPlay.length; i++) tileInPlay[i] = false;
                resumeScreen = 280;
                notice = MainMIDlet.getString(89);
                noticeFrame = frameCounter;
                maxCursor = 8;
                break;
            case 300:
                // Hand values 5 and 6 pay at level 4 and values above 7 at level 7, giving a
                // multiplier of 1 << (level - 1).
                int scoreLevel = lastHandValue;
                if (lastHandValue == 5 || lastHandValue == 6) scoreLevel = 4;
                else if (lastHandValue > 7) scoreLevel = 7;
                // Example at value 3, multiplier 4. A self-drawn winner gets +6000 and the other
                // three -2000 each. A discard win gets the winner +4000 and the discarder -4000,
                // with 0 for the rest. Either way the four changes sum to 0.
                for (int i = 0; i < 4; i++) {
                    if (i == claimSeat) {
                        if (MahjongTable.currentSeat == claimSeat) players[i].roundGain = 1500 * (1 << scoreLevel - 1);
                        else players[i].roundGain = 1000 * (1 << scoreLevel - 1);
                    } else if (MahjongTable.currentSeat == claimSeat) {
                        players[i].roundGain = -500 * (1 << scoreLevel - 1);
                    } else if (i == MahjongTable.currentSeat) {
                        players[i].roundGain = -1000 * (1 << scoreLevel - 1);
                    } else {
                        players[i].roundGain = 0;
                    }
                    // tileInPlay[6] doubles every seat's delta for this round, losses as well as
                    // gains.
                    if (tileInPlay[6]) players[i].roundGain <<= 1;
                    players[i].score += players[i].roundGain;
                }
                // The new scores are stored as soon as they are applied.
                saveProgress();
                break;
            case 310:
                // Starts the text 84 pixels down. tick scrolls it upward from there.
                scrollOffset = 84;
                MainMIDlet.splitWords(MainMIDlet.getString(70), -1, 132);
                break;
            case 320:
                // Each hand slot starts unmarked. requiredTiles, set by the caller, limits how
                // many the player may mark.
                selectedTiles = new boolean[players[0].wall.hand.length];
                for (int i = 0; i < selectedTiles.length; i++) selectedTiles[i] = false;
                maxCursor = players[0].wall.handSize;
                break;
            case 330:
                System.out.println("end1");
                hasSave = false;
                // Finds the first rank with a strictly lower score, shifts the lower ranks down
                // one place, inserts the new score and rewrites all three keys. For 500, 300, 100
                // and a new 400 the result is 500, 400, 300.
                for (int i = 0; i < 3; i++) {
                    if (highScores[difficulty * 3 + i] < players[0].score) {
                        for (int j = 2; j > i; j--) highScores[difficulty * 3 + j] = highScores[difficulty * 3 + j - 1];
                        highScores[difficulty * 3 + i] = players[0].score;
                        for (int j = 0; j < 3; j++) MainMIDlet.store.put(new StringBuffer().append("SC").append(difficulty * 3 + j).toString(), new StringBuffer().append("").append(highScores[difficulty * 3 + j]).toString());
                        break;
                    }
                }
                saveProgress();
                // Reaching 1,000,000 counts as won. Anything less counts as lost, and Clock plays
                // 1 or 2 to match.
                if (players[0].score >= 1000000) won = true;
                else won = false;
                Clock.stop();
                Clock.play(won ? 1 : 2, false);
                notice = MainMIDlet.getString(won ? 80 : 81);
                noticeFrame = frameCounter;
                roundInProgress = false;
                System.out.println("end2");
                break;
            case 340:
                // Coming from dialog 90 means the player confirmed, so tick skips the question and
                // goes to 280.
                if (screenId == 90) resultPending = true;
                else resultPending = false;
                break;
            case 350:
                System.out.println("here1");
                // Picks a random kind other than 2, 4 and 5, gives one to seat 0, and resets the
                // other seats to 10000 + roundWind * 30000. At wind 2 that is 70000.
                do minCursor = GameLoop.randomRange(9);
                while (minCursor == 2 || minCursor == 4 || minCursor == 5);
                tileCounts[minCursor]++;
                for (int i = 1; i < 4; i++) players[i].score = 10000 + MahjongTable.roundWind * 30000;
                saveProgress();
                break;
            case 380:
                dialogText = "temp";
                break;
        }
        // Only 160 starts the cursor at the top of its range. Every other screen starts at
        // minCursor.
        switch (screen) {
            case 160:
                cursor = maxCursor;
                break;
            default:
                cursor = minCursor;
        }
        // Assigned last, so the cases above can still read the previous screen.
        screenId = screen;
        screenEnterTime = System.currentTimeMillis();
        screenEnterFrame = frameCounter;
    }

    /**
     * Snapshot of the current screen and cursor range. The in-game menu and the main-menu
     * shortcuts take it so that restoreState can return to the game.
     */
    public final void saveState() {
        savedScreen = screenId;
        savedCursor = cursor;
        savedMin = minCursor;
        savedMax = maxCursor;
    }

    public final void restoreState() {
        screenId = savedScreen;
        cursor = savedCursor;
        minCursor = savedMin;
        maxCursor = savedMax;
    }

    /**
     * Dispatches on screenId. Within each case the keys are tested in priority order, and each
     * branch breaks or returns after its first match, so one frame handles at most one action.
     */
    public final void handleInput() {
        switch (screenId) {
            case 20: return;
            case 30:
                // Any key, bit 128 included, leaves the title.
                if (consumeKey(-1, true)) changeScreen(40);
                break;
            case 40:
            case 50:
            case 60:
            case 70:
            case 80:
            case 100:
            case 110:
            case 220:
                // Bits 4 and 8 step the cursor with wrap-around, bit 32 goes back, and mask 80
                // selects.
                if (consumeKey(4, true)) { if (--cursor < minCursor) cursor = maxCursor; break; }
                if (consumeKey(8, true)) { if (++cursor > maxCursor) cursor = minCursor; break; }
                if (consumeKey(32, true)) {
                    switch (screenId) {
                        // Back on the main menu releases Clock 0 and exits. On 220 it returns to
                        // the game through the snapshot.
                        case 40: Clock.release(0); GameHost.instance.exit(); break;
                        case 50: case 60: case 70: case 80: case 100: case 110: changeScreen(40); break;
                        case 220: restoreState();
                    }
                    return;
                }
                // Mask 80 is 16 | 64, so either key selects, and consuming it clears both bits.
                if (consumeKey(80, true)) {
                    switch (screenId) {
                        case 40:
                            switch (cursor) {
                                // Item 0 is only reachable when changeScreen(40) set minCursor to
                                // 0, that is while a round is in progress. It resumes the saved
                                // game screen.
                                case 0: restoreState(); break;
                                case 1: changeScreen(110); break;
                                case 2:
                                    // When a save exists, starting anew asks first. Confirming
                                    // goes to 310 and then to character selection, which clears
                                    // the save.
                                    if (hasSave) { confirmScreen = 310; dialogText = MainMIDlet.getString(43); dialogPositive = 0; dialogNegative = 42; changeScreen(90); }
                                    else changeScreen(310);
                                    break;
                                case 3:
                                    // Settings are guarded by a dialog while a round or a save
                                    // exists, because changing difficulty or minFan there drops
                                    // progress.
                                    if (roundInProgress) { confirmScreen = 50; dialogText = MainMIDlet.getString(14); dialogPositive = 0; dialogNegative = 42; changeScreen(90); }
                                    else if (hasSave) { confirmScreen = 50; dialogText = MainMIDlet.getString(104); dialogPositive = 0; dialogNegative = 42; changeScreen(90); }
                                    else changeScreen(50);
                                    break;
                                case 4: changeScreen(60); break;
                                case 5: changeScreen(70); break;
                                case 6: changeScreen(80); break;
                                case 7: GameHost.instance.exit(); return;
                            }
                            break;
                        case 50:
                            switch (cursor) {
                                case 0: Clock.setEnabled(!Clock.isEnabled()); break;
                                case 1: MainMIDlet.helpEnabled = !MainMIDlet.helpEnabled; break;
                                // Difficulty cycles 0, 1, 2 and immediately discards both the
                                // round and the save.
                                case 2: difficulty++; difficulty %= 3; roundInProgress = false; hasSave = false; saveProgress(); break;
                                case 3: minFan++; if (minFan > 3) minFan = 1; roundInProgress = false; break;
                                case 4: changeScreen(40); break;
                            }
                            // Help, difficulty and minFan are written after every selection on
                            // this screen, including option 4, which also leaves it.
                            MainMIDlet.store.put("HLP", new StringBuffer().append("").append(MainMIDlet.helpEnabled).toString());
                            MainMIDlet.store.put("DIF", new StringBuffer().append("").append(difficulty).toString());
                            MainMIDlet.store.put("FAN", new StringBuffer().append("").append(minFan).toString());
                            MainMIDlet.store.save();
                            break;
                        case 100:
                            // Every seat starts at 10000. Choices 1 and 2 leave seat 0 at 6666
                            // (integer 2/3), 3 doubles it to 20000 and 5 halves it to 5000. The
                            // choice is kept in character, which getPrice and the claim picture on
                            // 270 read.
                            for (int i = 0; i < 4; i++) { players[i] = new PlayerHand(i); players[i].score = 10000; }
                            // The cursor value stays in character for the rest of the game.
                            players[0].character = cursor;
                            switch (cursor) {
                                case 1: case 2: players[0].score = players[0].score * 2 / 3; break;
                                case 3: players[0].score <<= 1; break;
                                case 5: players[0].score >>= 1;
                            }
                            // Marks a save and stores it before the game menu opens.
                            hasSave = true;
                            saveProgress();
                            changeScreen(110);
                            break;
                        case 110:
                            switch (cursor) {
                                case 0: changeScreen(120); break;
                                case 1: changeScreen(140); break;
                            }
                            break;
                        case 220:
                            if (inSettings) {
                                switch (cursor) {
                                    case 0: Clock.setEnabled(!Clock.isEnabled()); break;
                                    case 1:
                                        MainMIDlet.helpEnabled = !MainMIDlet.helpEnabled;
                                        MainMIDlet.store.put("HLP", new StringBuffer().append("").append(MainMIDlet.helpEnabled).toString());
                                        MainMIDlet.store.save();
                                        break;
                                    case 2: restoreState();
                                }
                            } else {
                                switch (cursor) {
                                    case 0: changeScreen(240); break;
                                    case 1: restoreState(); break;
                                    case 2: inSettings = true; minCursor = 0; maxCursor = 2; cursor = 0; break;
                                    case 3: restoreState(); saveState(); changeScreen(40);
                                }
                            }
                            break;
                    }
                    // Clock plays 3 after every selection that reaches this point. Item 7 returns
                    // earlier and skips it.
                    Clock.stop();
                    Clock.play(3, false);
                    return;
                }
                return;
            case 90:
                // The positive key goes to confirmScreen and plays Clock 3. The negative key goes
                // back to the screen that opened the dialog.
                if (consumeKey(64, true)) { changeScreen(confirmScreen); Clock.stop(); Clock.play(3, false); return; }
                if (consumeKey(32, true)) changeScreen(previousScreen);
                break;
            case 140:
            case 360:
                if (consumeKey(64, true)) {
                    switch (screenId) {
                        // From shop 140 the positive key opens the list. From 360 it starts
                        // purchase animation 250, and tick charges the price there.
                        case 140: changeScreen(145); Clock.stop(); Clock.play(3, false); break;
                        case 360: changeScreen(250); break;
                    }
                    return;
                }
                if (consumeKey(32, true)) {
                    switch (screenId) {
                        case 140: changeScreen(110); break;
                        case 360: changeScreen(145); break;
                    }
                    return;
                }
                break;
            case 145:
                // Any key dismisses a notice without consuming it, so the same press still moves
                // the list or selects.
                if (notice != null && consumeKey(-1, false)) notice = null;
                if (consumeKey(1, true)) { if (--cursor < minCursor) cursor = maxCursor; break; }
                if (consumeKey(2, true)) { if (++cursor > maxCursor) cursor = minCursor; break; }
                if (consumeKey(32, true)) {
                    switch (screenId) {
                        case 145: changeScreen(140); break;
                    }
                    return;
                }
                if (consumeKey(80, true)) {
                    // Too little money sets a notice and stays on the list. Otherwise the kind is
                    // remembered for screens 360 and 250.
                    if (players[0].score < getPrice(cursor)) { notice = MainMIDlet.getString(69); noticeFrame = frameCounter; }
                    else { selectedTile = cursor; changeScreen(360); }
                    Clock.stop();
                    Clock.play(3, false);
                    return;
                }
                break;
            case 160:
            case 320:
                // Hand keys work only while seat 0 is to move. On 160 bit 1 opens the kong choice
                // (190) and bit 16 discards (210). On 320 bit 1 marks the cursor tile if fewer
                // than requiredTiles are marked, bit 2 unmarks it, and bit 16 commits the swaps.
                if (MahjongTable.currentSeat == 0) {
                    if (consumeKey(4, true)) {
                        if (--cursor < minCursor) cursor = maxCursor;
                    } else if (consumeKey(8, true)) {
                        if (++cursor > maxCursor) cursor = minCursor;
                    } else if (consumeKey(1, true)) {
                        switch (screenId) {
                            case 160: changeScreen(190); break;
                            case 320:
                                int sel = 0;
                                for (int i = 0; i < selectedTiles.length; i++) if (selectedTiles[i]) sel++;
                                if (sel < requiredTiles) selectedTiles[cursor] = true;
                                break;
                        }
                    } else if (consumeKey(2, true)) {
                        switch (screenId) {
                            case 320: selectedTiles[cursor] = false; break;
                        }
                    } else if (consumeKey(16, true)) {
                        switch (screenId) {
                            case 160: changeScreen(210); break;
                            case 320:
                                // Swap each selected tile with a random tile from the remaining wall
                                for (int i = 0; i < selectedTiles.length; i++) {
                                    if (selectedTiles[i]) {
                                        // Picks a position between wallHead and wallTail
                                        // inclusive. The hand tile and that wall tile trade
                                        // places, so the wall keeps the same number of tiles.
                                        int swapIdx = GameLoop.randomRange(MahjongTable.wallTail - MahjongTable.wallHead + 1);
                                        int temp = players[0].wall.hand[i];
                                        players[0].wall.hand[i] = MahjongTable.wall[MahjongTable.wallHead + swapIdx];
                                        MahjongTable.wall[MahjongTable.wallHead + swapIdx] = temp;
                                    }
                                }
                                // The hand is re-sorted and 160 reopens. turnChecked is left as it
                                // was.
                                MahjongTable.sortTiles(players[0].wall.hand);
                                changeScreen(160);
                                break;
                        }
                    }
                }
                // Bit 64 leaves for the main menu and bit 32 opens the in-game menu, whoever is to
                // move. Both keep the snapshot needed to return.
                if (consumeKey(64, true)) { saveState(); changeScreen(40); return; }
                if (consumeKey(32, true)) { changeScreen(220); return; }
                break;
            case 170:
            case 200:
                // Accepting on 170 opens the claim choice (180). Accepting the win on 200 makes
                // seat 0 the claimer and shows it on 270.
                if (consumeKey(1, true)) {
                    switch (screenId) {
                        case 170: changeScreen(180); break;
                        case 200: claimSeat = 0; changeScreen(270); break;
                    }
                    return;
                }
                if (consumeKey(2, true)) {
                    // Declining during seat 0's own turn returns to 160. After another seat's
                    // discard, 200 goes on with the other checks through resolveTurn(false), and
                    // 170 passes the turn through 260.
                    if (MahjongTable.currentSeat == 0) { changeScreen(160); return; }
                    if (screenId == 200) resolveTurn(false);
                    else changeScreen(260);
                    return;
                }
                if (consumeKey(64, true)) { saveState(); changeScreen(40); return; }
                if (consumeKey(32, true)) { changeScreen(220); return; }
                break;
            case 180:
            case 190:
                if (consumeKey(4, true)) { if (--cursor < minCursor) cursor = maxCursor; break; }
                if (consumeKey(8, true)) { if (++cursor > maxCursor) cursor = minCursor; break; }
                if (consumeKey(2, true)) {
                    // Backing out clears seat 0's highlighted tile. 180 then passes the turn and
                    // 190 returns to choosing a discard.
                    players[0].selected = -1;
                    switch (screenId) {
                        case 180: changeScreen(260); break;
                        case 190:
                            changeScreen(160);
                            break;
                    }
                    return;
                }
                if (consumeKey(16, true)) {
                    switch (screenId) {
                        case 180:
                            // Seat 0 takes the discard and gets the turn. 160 then opens with the
                            // cursor on the last slot.
                            players[0].meld();
                            MahjongTable.currentSeat = 0;
                            changeScreen(160);
                            Clock.stop();
                            Clock.play(5, false);
                            break;
                        case 190:
                            // After a kong a replacement tile is drawn. If drawTile fails the
                            // round ends on 230.
                            players[0].makeKong();
                            if (players[0].wall.drawTile(false)) {
                                turnChecked = false;
                                players[0].selected = players[0].wall.handSize;
                                changeScreen(160);
                            } else {
                                changeScreen(230);
                            }
                            Clock.stop();
                            Clock.play(5, false);
                            break;
                    }
                    return;
                }
                if (consumeKey(64, true)) { saveState(); changeScreen(40); return; }
                if (consumeKey(32, true)) { changeScreen(220); return; }
                break;
            case 230:
            case 300:
            case 310:
                // Any key. From 310 it goes to character selection, and from 230 or 300 it ends
                // the round.
                if (consumeKey(-1, true)) {
                    switch (screenId) {
                        case 310: changeScreen(100); return;
                        default:
                            roundInProgress = false;
                            // The dealer moves on unless the dealer won. When it wraps back to
                            // seat 0 the wind advances, so a dealer of 3 with claimSeat 1 becomes
                            // 0 and roundWind goes up by one.
                            if (claimSeat != MahjongTable.dealerSeat) {
                                MahjongTable.dealerSeat++;
                                MahjongTable.dealerSeat %= 4;
                                if (MahjongTable.dealerSeat == 0) MahjongTable.roundWind++;
                            }
                            // The game ends after wind 3, or when seat 0's money leaves the range
                            // 0 to 999999. A rival below 0 triggers a gift (350). Otherwise play
                            // goes to 340.
                            if (MahjongTable.roundWind == 4 || players[0].score >= 1000000 || players[0].score < 0) {
                                changeScreen(330);
                            } else {
                                boolean bankrupt = false;
                                for (int i = 1; i < 4; i++) if (players[i].score < 0) bankrupt = true;
                                if (bankrupt) changeScreen(350);
                                else changeScreen(340);
                            }
                    }
                    return;
                }
                break;
            case 240:
            case 280:
                // Bits 1 and 2 move a whole row (±3) and bits 4 and 8 one cell. Overflow wraps by
                // nine, so 1 - 3 = -2 becomes 7 and 8 + 1 becomes 0.
                if (notice != null && consumeKey(-1, false)) { notice = null; noticeFrame = 0; }
                if (consumeKey(1, true)) cursor -= 3;
                else if (consumeKey(2, true)) cursor += 3;
                else if (consumeKey(4, true)) cursor--;
                else if (consumeKey(8, true)) cursor++;
                if (cursor < minCursor) cursor += maxCursor + 1;
                else if (cursor > maxCursor) cursor -= maxCursor + 1;

                if (consumeKey(80, true)) {
                    // Selecting a kind with a count of 0 does nothing.
                    if (tileCounts[cursor] > 0) {
                        switch (screenId) {
                            case 240:
                                // 240 accepts only special kinds and 280 only ordinary ones. An
                                // accepted kind goes through confirm dialog 90, whose positive key
                                // leads to step 290.
                                if (specialTiles[cursor]) {
                                    pendingTile = cursor;
                                    confirmScreen = 290;
                                    dialogText = new StringBuffer().append(MainMIDlet.getString(68)).append(" ").append(MainMIDlet.getString(24 + cursor)).append("?").toString();
                                    dialogPositive = 0;
                                    dialogNegative = 42;
                                    selectedTile = cursor;
                                    changeScreen(90);
                                } else {
                                    notice = MainMIDlet.getString(66);
                                    noticeFrame = frameCounter;
                                }
                                break;
                            case 280:
                                if (specialTiles[cursor]) {
                                    notice = MainMIDlet.getString(67);
                                    noticeFrame = frameCounter;
                                } else {
                                    pendingTile = cursor;
                                    confirmScreen = 290;
                                    dialogText = new StringBuffer().append(MainMIDlet.getString(68)).append(" ").append(MainMIDlet.getString(24 + cursor)).append("?").toString();
                                    dialogPositive = 0;
                                    dialogNegative = 42;
                                    selectedTile = cursor;
                                    changeScreen(90);
                                }
                                break;
                        }
                        Clock.stop();
                        Clock.play(3, false);
                        return;
                    }
                    return;
                }
                if (consumeKey(32, true)) {
                    switch (screenId) {
                        case 240:
                            // Back on 240 returns to the interrupted screen directly, without
                            // changeScreen, so the turn is not set up again.
                            screenId = resumeScreen;
                            cursor = resumeCursor;
                            maxCursor = resumeMax;
                            break;
                        // Back on 280 starts the deal without using a tile.
                        case 280: changeScreen(150); return;
                    }
                }
                return;
            case 270:
            case 330:
            case 350:
                if (consumeKey(-1, true)) {
                    switch (screenId) {
                        // Any key skips the remaining wait on 270. 330 releases its Clock before
                        // going back to the menu.
                        case 270: changeScreen(300); break;
                        case 330: Clock.release(won ? 1 : 2); changeScreen(40); break;
                        case 350: changeScreen(340); break;
                    }
                    return;
                }
        }
    }

    /**
     * Tests whether any bit of mask is set. With consume it clears all of mask's bits, so a later
     * check in the same frame no longer sees them.
     */
    public final boolean consumeKey(int mask, boolean consume) {
        if ((inputFlags & mask) != 0) {
            if (consume) inputFlags &= ~mask;
            return true;
        }
        return false;
    }

    public final void tick() {
        // Clock.update runs only while bit 16 of frameCounter is set, that is on frames 16 to 31
        // of every 32.
        if ((frameCounter & 16) != 0) Clock.update();
        
        switch (screenId) {
            case 20:
                // Loads images 2 to 12 once, after paint has supplied the painter. After two
                // seconds the title opens.
                if (firstFrame && painter != null) {
                    for (int i = 2; i < 13; i++) {
                        painter.loadImage(i);
                    }
                    firstFrame = false;
                }
                if (System.currentTimeMillis() - screenEnterTime > 2000L) {
                    changeScreen(30);
                }
                break;
            case 30:
                if (firstFrame) {
                    // Loads images 13 to 26 on the title's first tick.
                    for (int i = 13; i < 27; i++) {
                        painter.loadImage(i);
                    }
                    firstFrame = false;
                }
                break;
            case 100: break;
            case 120:
                // Screen 120 passes straight on to the tile grid before each deal.
                changeScreen(280);
                break;
            case 145:
            case 240:
            case 280:
                // Notices on these screens clear after more than 10 frames.
                if (notice != null && frameCounter - noticeFrame > 10) {
                    notice = null;
                    noticeFrame = 0;
                }
                break;
            case 150:
                if (firstFrame) {
                    MahjongTable.shuffleWall();
                    // The suit for fixSuit is rolled once per deal, before any tile is dealt.
                    if (tileInPlay[5]) players[0].suit = GameLoop.randomRange(3);
                    firstFrame = false;
                }
                // One animation step every two frames, rotating from the dealer. lastAnimStep
                // makes each step act only once, even when several ticks fall within the same
                // frame pair.
                int step = (frameCounter - screenEnterFrame) / 2;
                int seat = (MahjongTable.dealerSeat + step) % 4;
                if (step != lastAnimStep) {
                    lastAnimStep = step;
                    // Steps 0 to 11 deal four tiles each, giving every seat 12. Step 12 gives the
                    // dealer two more, and steps 13 to 15 give one to each of the three following
                    // seats. The dealer ends with 14 tiles and the others with 13.
                    if (step <= 11) {
                        players[seat].wall.drawTile(true);
                        // With tileInPlay[5], fixSuit runs after each single tile seat 0 receives.
                        // The suit it uses was rolled once at the start of the deal.
                        if (seat == 0 && tileInPlay[5]) players[0].fixSuit();
                        players[seat].wall.drawTile(true);
                        if (seat == 0 && tileInPlay[5]) players[0].fixSuit();
                        players[seat].wall.drawTile(true);
                        if (seat == 0 && tileInPlay[5]) players[0].fixSuit();
                        players[seat].wall.drawTile(true);
                        if (seat == 0 && tileInPlay[5]) players[0].fixSuit();
                    } else if (step == 12) {
                        players[MahjongTable.dealerSeat].wall.drawTile(true);
                        if (MahjongTable.dealerSeat == 0 && tileInPlay[5]) players[0].fixSuit();
                        players[MahjongTable.dealerSeat].wall.drawTile(true);
                        if (MahjongTable.dealerSeat == 0 && tileInPlay[5]) players[0].fixSuit();
                    } else if (step == 16) {
                        MahjongTable.sortTiles(players[0].wall.hand);
                        MahjongTable.sortTiles(players[1].wall.hand);
                        MahjongTable.sortTiles(players[2].wall.hand);
                        MahjongTable.sortTiles(players[3].wall.hand);
                    } else if (step == 17) {
                        // The dealer takes the first turn. With tileInPlay[2] seat 0 may first
                        // swap tiles on 320.
                        MahjongTable.currentSeat = MahjongTable.dealerSeat;
                        if (tileInPlay[2]) {
                            // With tileInPlay[2] the player may swap every tile of the opening
                            // hand before the first turn.
                            requiredTiles = players[0].wall.hand.length;
                            changeScreen(320);
                        } else {
                            changeScreen(160);
                        }
                        return;
                    } else {
                        players[seat].wall.drawTile(true);
                    }
                    return;
                }
                break;
            case 160:
                // Scores the hand of the seat to move once per entry. Seat 0 reaching minFan is
                // offered the win on 200. Another seat takes it only if isEnabled(-1) agrees.
                if (!turnChecked) {
                    turnChecked = true;
                    lastHandValue = MahjongTable.scoreHand(players[MahjongTable.currentSeat].wall.hand, MahjongTable.currentSeat,
                            players[MahjongTable.currentSeat].wall.pongTiles, players[MahjongTable.currentSeat].wall.kongTiles);
                    if (lastHandValue >= minFan) {
                        if (MahjongTable.currentSeat == 0) {
                            changeScreen(200);
                            return;
                        }
                        if (players[MahjongTable.currentSeat].isEnabled(-1)) {
                            System.out.println("self woo");
                            claimSeat = MahjongTable.currentSeat;
                            changeScreen(270);
                            return;
                        }
                    }
                } else if (MahjongTable.currentSeat == 0) {
                    // Seat 0's highlighted tile follows the cursor every tick.
                    players[0].selected = cursor;
                } else {
                    // Other seats act once, more than two frames after the screen opens. They
                    // repeat makeKong with a replacement draw while canKong holds, then choose a
                    // discard. After more than four frames the discard screen opens.
                    if (firstFrame && frameCounter - screenEnterFrame > 2) {
                        while (players[MahjongTable.currentSeat].canKong()) {
                            players[MahjongTable.currentSeat].makeKong();
                            if (!players[MahjongTable.currentSeat].wall.drawTile(false)) {
                                changeScreen(230);
                                break;
                            }
                            players[MahjongTable.currentSeat].selected = players[MahjongTable.currentSeat].wall.handSize;
                            Clock.stop();
                            Clock.play(5, false);
                        }
                        players[MahjongTable.currentSeat].chooseDiscard();
                        firstFrame = false;
                    }
                    // After more than four frames the chosen discard is made on 210.
                    if (frameCounter - screenEnterFrame > 4) {
                        changeScreen(210);
                        return;
                    }
                }
                return;
            case 170: break;
            case 180:
            case 190:
                // maxCursor is -1 when there was nothing to choose.
                if (maxCursor == -1) {
                    changeScreen(160);
                } else {
                    players[0].selected = cursor;
                }
                return;
            case 210:
                // Discards the selected tile once and marks the seat as past its first turn.
                // selected is set past the new end of the hand.
                if (firstFrame) {
                    Clock.stop();
                    Clock.play(4, false);
                    MahjongTable.firstTurn[MahjongTable.currentSeat] = false;
                    players[MahjongTable.currentSeat].wall.discardTile(players[MahjongTable.currentSeat].selected);
                    players[MahjongTable.currentSeat].selected = players[MahjongTable.currentSeat].wall.handSize + 1;
                    firstFrame = false;
                }
                // Two frames later the discard is offered to the other seats through resolveTurn.
                if (frameCounter - screenEnterFrame > 2) {
                    resolveTurn(true);
                    return;
                }
                break;
            case 250:
                // The purchase completes after more than 20 frames: one tile added, the price
                // taken from seat 0, the result saved, and back to the shop.
                if (frameCounter - screenEnterFrame > 20) {
                    tileCounts[selectedTile]++;
                    players[0].score -= getPrice(selectedTile);
                    saveProgress();
                    changeScreen(140);
                    return;
                }
                return;
            // tileInPlay[3] gives seat 0 one extra turn: the tile leaves play and the seat does not
            // advance. roundOver clears once play returns to seat 0, which reopens item 0 of the
            // in-game menu.
            case 260:
                if (MahjongTable.currentSeat == 0 && tileInPlay[3]) {
                    tileInPlay[3] = false;
                } else {
                    MahjongTable.currentSeat++;
                    MahjongTable.currentSeat %= 4;
                    if (MahjongTable.currentSeat == 0) roundOver = false;
                }
                // The next seat draws. A failed draw ends the round on 230. A successful one
                // resets the turn check and highlights the new tile.
                if (players[MahjongTable.currentSeat].wall.drawTile(true)) {
                    turnChecked = false;
                    players[MahjongTable.currentSeat].selected = players[MahjongTable.currentSeat].wall.handSize;
                    // With tileInPlay[4], seat 0 must also pass tryTake. Failure ends the round as
                    // well.
                    if (MahjongTable.currentSeat == 0 && tileInPlay[4]) {
                        if (players[0].tryTake()) changeScreen(160);
                        else changeScreen(230);
                    } else {
                        changeScreen(160);
                    }
                } else {
                    changeScreen(230);
                }
                return;
            case 270:
                // The claim stays on screen for more than 10 frames, then settlement follows.
                if (frameCounter - screenEnterFrame > 10) {
                    changeScreen(300);
                    return;
                }
                break;
            // Applies the tile confirmed in dialog 90: it is put in play, one is used up, and
            // roundOver hides the first in-game menu item for the rest of the round. From 280 the
            // deal starts. Otherwise the interrupted game screen is restored directly, without
            // changeScreen, so the turn in progress is not reset.
            case 290:
                tileInPlay[pendingTile] = true;
                // One of the owned tiles is used up when it goes into play.
                tileCounts[pendingTile]--;
                roundOver = true;
                switch (resumeScreen) {
                    case 280: changeScreen(150); return;
                    default:
                        screenId = resumeScreen;
                        cursor = resumeCursor;
                        maxCursor = resumeMax;
                        // tileInPlay[1] is used up here and opens the swap screen for exactly one
                        // tile.
                        if (tileInPlay[1]) {
                            tileInPlay[1] = false;
                            requiredTiles = 1;
                            changeScreen(320);
                        }
                }
                return;
            case 310:
                // Scrolls one pixel on odd frames, or when more than 200 ms have passed since the
                // last scroll. It stops once the offset reaches 104 - lines * (font height + 2).
                if (scrollOffset > 104 - MainMIDlet.words.length * (painter.getFontHeight() + 2) && ((frameCounter & 1) != 0 || (lastScrollTime != 0L && System.currentTimeMillis() - lastScrollTime > 200L))) {
                    scrollOffset--;
                    lastScrollTime = System.currentTimeMillis();
                }
                return;
            case 320:
                // On the swap screen the highlighted tile follows the cursor.
                players[0].selected = cursor;
                return;
            case 330:
                // The end notice stays for more than 30 frames.
                if (notice != null && frameCounter - noticeFrame > 30) {
                    notice = null;
                    noticeFrame = 0;
                }
                break;
            case 340:
                // Without a prior confirmation, dialog 86 appears. Its positive key goes to 110.
                // Its negative key returns to 340, which now counts as coming from 90 and proceeds
                // to 280.
                if (resultPending) changeScreen(280);
                else { confirmScreen = 110; dialogText = MainMIDlet.getString(86); dialogPositive = 87; dialogNegative = 88; changeScreen(90); }
                return;
            case 380:
                // After two frames, screen 380 moves on to the discard step 210.
                if (frameCounter - screenEnterFrame > 2) {
                    changeScreen(210);
                    return;
                }
                break;
        }
    }

    /**
     * Claims on a discard are settled in this order. First comes seat 0's own win, where the
     * threshold is 0 instead of minFan while tileInPlay[7] is set. Then any other seat's win, then
     * type 2 claims before type 1 claims. At each type seat 0 is offered the claim on screen 170
     * before the other seats are checked. If nobody claims, play passes on through screen 260.
     * Screen 200 calls this with false after seat 0 declines, so seat 0's own check is skipped.
     */
    public final void resolveTurn(boolean isDiscard) {
        int claimer = 0;
        if (isDiscard) {
            // Seat 0's hand is scored first. While tileInPlay[7] is set any score of 0 or more
            // qualifies.
            lastHandValue = MahjongTable.scoreHand(players[0].wall.hand, 0, players[0].wall.pongTiles, players[0].wall.kongTiles);
            if (lastHandValue >= (tileInPlay[7] ? 0 : minFan)) {
                changeScreen(200);
                return;
            }
        }
        if ((claimer = findWinningSeat(false)) != -1) {
            lastHandValue = MahjongTable.scoreHand(players[claimer].wall.hand, claimer, players[claimer].wall.pongTiles, players[claimer].wall.kongTiles);
            System.out.println(new StringBuffer().append("check woo 2:").append(lastHandValue).toString());
            claimSeat = claimer;
            changeScreen(270);
            return;
        }
        // Seat 0 is asked about a type 2 claim only when the discard came from another seat.
        if (MahjongTable.currentSeat != 0 && MahjongTable.hasPattern(players[0].wall.hand, MahjongTable.discards[MahjongTable.discardTop], 2, 0)) {
            changeScreen(170);
            return;
        }
        // A rival's type 2 claim makes that seat meld the tile and take the turn, with Clock 5
        // played.
        if ((claimer = findClaimSeat(2)) != -1) {
            players[claimer].meld();
            MahjongTable.currentSeat = claimer;
            changeScreen(160);
            Clock.stop();
            Clock.play(5, false);
        } else if (MahjongTable.currentSeat != 0 && MahjongTable.hasPattern(players[0].wall.hand, MahjongTable.discards[MahjongTable.discardTop], 1, 0)) {
            changeScreen(170);
        } else if ((claimer = findClaimSeat(1)) != -1) {
            players[claimer].meld();
            MahjongTable.currentSeat = claimer;
            changeScreen(160);
            Clock.stop();
            Clock.play(5, false);
        } else {
            // No claim at any level passes play to the next seat.
            changeScreen(260);
        }
    }

    /**
     * Looks for seats whose hand reaches minFan, marking each in winningSeats.
     */
    public final int findWinningSeat(boolean needDisqualify) {
        int count = 0;
        int winner = -1;
        // Marks are cleared before each scan.
        MahjongTable.clearTiles(winningSeats);
        // Visits currentSeat + 4, + 3, + 2, + 1 (mod 4), and the last hit wins. The result is
        // therefore the first qualifying seat in turn order after currentSeat, and the current
        // seat ranks last. With currentSeat 1 and seats 0 and 3 qualifying, winner is 3.
        for (int offset = 3; offset >= 0; offset--) {
            int s = (MahjongTable.currentSeat + 1 + offset) % 4;
            int val;
            if ((val = MahjongTable.scoreHand(players[s].wall.hand, s, players[s].wall.pongTiles, players[s].wall.kongTiles)) >= minFan) {
                count++;
                winningSeats[s] = 1;
                winner = s;
            }
        }
        // The result is returned as is, unless the winner is seat 0 and needDisqualify is false.
        // That case goes through the checks below.
        if (winner != 0 || needDisqualify) return winner;
        if (count != 1) {
            for (int offset = 1; offset < 4; offset++) {
                if (winningSeats[offset] != -1) return offset;
            }
            return winner;
        }
        return -1;
    }

    /**
     * Checks the three seats after currentSeat in turn order. The first seat whose hand shows the
     * pattern decides the result: countClaims is run for it (true when it sits right after the
     * discarder), and it claims only if selectMeldTile succeeds. Later seats are not tried.
     */
    public final int findClaimSeat(int type) {
        int result = -1;
        for (int offset = 0; offset < 3; offset++) {
            int s = (MahjongTable.currentSeat + 1 + offset) % 4;
            if (MahjongTable.hasPattern(players[s].wall.hand, MahjongTable.discards[MahjongTable.discardTop], type, s)) {
                MahjongTable.countClaims(players[s].wall.hand, MahjongTable.discards[MahjongTable.discardTop], offset == 0);
                if (players[s].selectMeldTile()) result = s;
                return result;
            }
        }
        return result;
    }

    /**
     * CON is always written. The other keys are written only while a save exists, and the store is
     * saved in either case.
     */
    public final void saveProgress() {
        MainMIDlet.store.put("CON", new StringBuffer().append("").append(hasSave).toString());
        if (hasSave) {
            MainMIDlet.store.put("PLY", new StringBuffer().append("").append(players[0].character).toString());
            MainMIDlet.store.put("SPO", new StringBuffer().append("").append(MahjongTable.dealerSeat).toString());
            MainMIDlet.store.put("WND", new StringBuffer().append("").append(MahjongTable.roundWind).toString());
            for (int i = 0; i < 9; i++) {
                MainMIDlet.store.put(new StringBuffer().append("TL").append(i).toString(), new StringBuffer().append("").append(tileCounts[i]).toString());
            }
            for (int i = 0; i < 4; i++) {
                MainMIDlet.store.put(new StringBuffer().append("MO").append(i).toString(), new StringBuffer().append("").append(players[i].score).toString());
            }
        }
        MainMIDlet.store.save();
    }

    public final void loadProgress() {
        String val;
        // A missing CON or the text "false" means no save. A value that is not a number makes
        // parseInt throw, and update's catch then shows screen 370.
        hasSave = (val = MainMIDlet.store.read("CON")) != null && !val.equals("false");
        if (hasSave) {
            // New hands are created before the fields are filled, so any earlier hand state is
            // dropped.
            for (int i = 0; i < 4; i++) players[i] = new PlayerHand(i);
            players[0].character = Integer.parseInt(MainMIDlet.store.read("PLY"));
            MahjongTable.dealerSeat = Integer.parseInt(MainMIDlet.store.read("SPO"));
            MahjongTable.roundWind = Integer.parseInt(MainMIDlet.store.read("WND"));
            for (int i = 0; i < 9; i++) {
                tileCounts[i] = Integer.parseInt(MainMIDlet.store.read(new StringBuffer().append("TL").append(i).toString()));
            }
            for (int i = 0; i < 4; i++) {
                players[i].score = Integer.parseInt(MainMIDlet.store.read(new StringBuffer().append("MO").append(i).toString()));
            }
        }
    }

    /**
     * character holds the choice made on screen 100: 3 pays 5% more and 5 pays 5% less. Division
     * truncates, so 99999 becomes 104998 at 105% and 94999 at 95%.
     */
    public final int getPrice(int tileType) {
        if (players[0].character == 3) return basePrices[tileType] * 105 / 100;
        if (players[0].character == 5) return basePrices[tileType] * 95 / 100;
        return basePrices[tileType];
    }

    public final void drawIcon(short id, int x, int y, int anchor) {
        // Places an image by anchor and draws it at the position that setAnchor computes.
        MainMIDlet.setAnchor(x, y, painter.getImageWidth(id), painter.getImageHeight(id), anchor);
        painter.drawImage(id, MainMIDlet.drawX, MainMIDlet.drawY);
    }

    public final void drawCaption(String text, int x, int y, int anchor) {
        // Anchors by the text's measured width and the font height, and draws one pixel lower.
        MainMIDlet.setAnchor(x, y, painter.stringWidth(text), painter.getFontHeight(), anchor);
        painter.drawString(text, MainMIDlet.drawX, MainMIDlet.drawY + 1);
    }

    /**
     * Draws the text in ring colour at its eight one-pixel neighbours, then in fill colour on top.
     * The result is a one-pixel outline.
     */
    public final void drawOutlinedText(String text, int x, int y, int ring, int fill, int anchor) {
        MainMIDlet.setAnchor(x, y, painter.stringWidth(text), painter.getFontHeight(), anchor);
        int dx = MainMIDlet.drawX;
        int dy = MainMIDlet.drawY + 1;
        painter.setColor(ring);
        painter.drawString(text, dx - 1, dy - 1);
        painter.drawString(text, dx, dy - 1);
        painter.drawString(text, dx + 1, dy - 1);
        painter.drawString(text, dx - 1, dy);
        painter.drawString(text, dx + 1, dy);
        painter.drawString(text, dx - 1, dy + 1);
        painter.drawString(text, dx, dy + 1);
        painter.drawString(text, dx + 1, dy + 1);
        painter.setColor(fill);
        painter.drawString(text, dx, dy);
    }
}
