/**
 * Keeps one tile wall and discard pile shared by all seats of a four-seat mahjong table, plus a
 * hand and melds for each instance, and supplies the drawing, win-checking, scoring,
 * claim-finding, discard-choosing and painting routines built on them. Tiles are ints coded suit *
 * 10 + rank: suits 0-2 hold ranks 0-8, suit 3 holds ranks 0-3 and suit 4 holds ranks 0-2, and -1
 * marks an empty slot in every array. shuffleWall must run before a round, since it fills the wall
 * and resets the head, tail, discard stack, first-turn flags and turn seat that drawTile,
 * discardTile and scoreHand then read. Win checks copy a hand into sortedHand, sort it with -1
 * last, and let groupTiles split it into pairs, chows and pongs coded suit * 10 + type in
 * groupBuffer, which the bonus methods then read. sortedHand, groupBuffer and the honour counters
 * are static scratch arrays, so each call overwrites what the previous one left there.
 */
public final class MahjongTable {

    public static int[] wall = new int[136];//牌墙中的麻将牌
    /**
     * Discard stack shared by all seats; discardTop is the index of the newest entry and is -1
     * when the stack is empty. Its 84 slots match the 14-by-6 grid drawn by paintDiscards.
     */
    public static int[] discards = new int[84];
    /**
     * Index of the next tile drawn from the front; wallTail is the next tile drawn from the back,
     * and the wall is used up once wallHead passes wallTail.
     */
    public static int wallHead = 0;
    public static int wallTail = 135;
    public static int discardTop = -1;
    /**
     * Seat whose turn it is. scoreHand treats a hand of this seat as self-drawn and a hand of any
     * other seat as claiming the top discard, and hasPattern allows a sequence only when fromSeat
     * is the seat after this one.
     */
    public static int currentSeat = 0;
    /**
     * Rank within suit 3 that countFanTiles matches as the round wind.
     */
    public static int roundWind = 0;
    /**
     * countFanTiles derives a seat's own wind rank as (seat - dealerSeat + 4) % 4, so the dealer
     * gets rank 0.
     */
    public static int dealerSeat = 0;
    /**
     * shuffleWall sets this for every seat; while a seat's flag is true, scoreHand adds 7 to that
     * seat's winning score.
     */
    public static boolean[] firstTurn = new boolean[4];
    /**
     * Fourteen slots, with -1 as empty. drawTile pre-increments handSize and writes there, and
     * discardTile re-sorts so the gap a discard leaves moves to the end.
     */
    public int[] hand = new int[14];
    /**
     * Tiles shown on the table; countTileInUse counts them and countFanTiles matches them against
     * the winds.
     */
    public int[] exposedTiles = new int[16];
    public int[] melds = new int[16];
    /**
     * drawTile reads only the first entry of pongTiles and kongTiles and takes value / 10 as a
     * suit when that entry is not -1.
     */
    public int[] pongTiles = new int[4];
    public int[] kongTiles = new int[4];
    public int handSize = 0;
    /**
     * Scratch copy that scoreHand and findWinMask sort and decompose. It is shared by all
     * instances, so a later call overwrites it.
     */
    public static int[] sortedHand = new int[14];
    public static int[] groupBuffer = new int[14];//存储每张牌所属组的类型
    /**
     * Scratch counters for windsAndDragonsBonus: index 0 is for suit 3 and index 1 for suit 4.
     */
    public static int[] honorSets = new int[2];
    public static boolean[] honorPairs = new boolean[2];
    public static int[] honorSetSlots = new int[2];

    /**
     * Every other method stops at or skips -1, so a buffer must be cleared this way before it is
     * reused.
     */
    public static final void clearTiles(int[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = -1;
        }
    }

    public static final void shuffleWall() {
        // Builds the full set in order: four copies of each rank 0-8 in suits 0-2 (108 tiles),
        // four of each suit-3 rank (16) and four of each suit-4 rank (12). That is 136 tiles,
        // which fills the wall exactly.
        int w = 0;
        int i;
        int j;
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 9; j++) {
                for (int k = 0; k < 4; k++) {
                    wall[w++] = i * 10 + j;
                }
            }
        }
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                wall[w++] = 30 + i;
            }
        }
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 4; j++) {
                wall[w++] = 40 + i;
            }
        }
        // Swaps each position with one chosen by GameLoop.randomRange(136); the wall keeps the
        // same tiles and only their order changes.
        for (i = 0; i < 136; i++) {
            j = GameLoop.randomRange(136);
            int temp = wall[i];
            wall[i] = wall[j];
            wall[j] = temp;
        }
        // Resets the round state that drawTile, discardTile and scoreHand rely on; instance hands
        // are not touched here.
        wallHead = 0;
        wallTail = 135;
        clearTiles(discards);
        discardTop = -1;
        firstTurn[3] = true;
        firstTurn[2] = true;
        firstTurn[1] = true;
        firstTurn[0] = true;
        currentSeat = 0;
    }

    public final boolean drawTile(boolean fromFront) {
        // Returns false without changing the hand once every tile has been drawn from either end.
        if (wallHead > wallTail) {
            return false;
        }
        // Front draws take wall[wallHead] and back draws take wall[wallTail], so both ends use up
        // the same array from opposite sides.
        if (fromFront) {
            hand[++handSize] = wall[wallHead++];
        } else {
            hand[++handSize] = wall[wallTail--];
        }
        // Runs only for seat 0, when player 0's character is 2 and MainMIDlet.checkLimit(5, 100)
        // passes. It picks a target suit and may swap the drawn tile for a tile of that suit still
        // in the wall.
        if (currentSeat == 0 && TileGame.players[0].character == 2 && MainMIDlet.checkLimit(5, 100)) {
            // The target suit comes from the first pong entry, else the first kong entry, else the
            // suit 0-2 with the most tiles in player 0's hand, provided that count exceeds three.
            // Ties keep the lower suit, and -1 means no swap.
            int suit = -1;
            if (TileGame.players[0].wall.pongTiles[0] != -1) {
                suit = TileGame.players[0].wall.pongTiles[0] / 10;
            } else if (TileGame.players[0].wall.kongTiles[0] != -1) {
                suit = TileGame.players[0].wall.kongTiles[0] / 10;
            } else {
                int best = -1;
                for (int i = 0; i < 3; i++) {
                    int count = countTilesOfSuit(TileGame.players[0].wall.hand, i);
                    if (count > 3 && count > best) {
                        suit = i;
                        best = count;
                    }
                }
            }
            if (suit != -1 && hand[handSize] / 10 != suit) {
                // Walks the undrawn part of the wall from the back. Each swap puts the drawn tile
                // into the wall slot its replacement came from, so the wall and hand together
                // still hold the same tiles. Each matching slot gets its own checkLimit(1, 2)
                // call.
                for (int i = wallTail; i >= wallHead; i--) {
                    if (wall[i] / 10 == suit && MainMIDlet.checkLimit(1, 2)) {
                        int temp = wall[i];
                        wall[i] = hand[handSize];
                        hand[handSize] = temp;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Pushes the chosen tile onto the shared discard stack and blanks its slot, then sorts so the
     * -1 goes to the end before handSize is lowered.
     */
    public final void discardTile(int tileIndex) {
        discards[++discardTop] = hand[tileIndex];
        hand[tileIndex] = -1;
        sortTiles(hand);
        handSize--;
    }

    public static final void sortTiles(int[] tiles) {
        // Runs one compare-and-swap pass for each gap from length - 1 down to 1. The test treats
        // -1 as larger than any tile: a -1 at j swaps with a real tile at j + gap, but a real tile
        // never swaps with a -1 after it, so empty slots drift to the end. Example: {-1, 5, 3}
        // becomes {3, 5, -1} at gap 2.
        for (int i = tiles.length - 1; i >= 1; i--) {
            for (int j = 0; j <= tiles.length - 1 - i; j++) {
                if ((tiles[j] > tiles[j + i] || tiles[j] == -1) && tiles[j + i] != -1) {
                    int temp = tiles[j];
                    tiles[j] = tiles[j + i];
                    tiles[j + i] = temp;
                }
            }
        }
    }

    /**
     * Counts the group slots whose code ends in type, then converts slots to groups: a pair covers
     * two slots, and a chow or pong covers three. Example: six slots ending in 1 give 6 / 3 = 2
     * chows.
     */
    public static final int countGroups(int[] groups, int type) {
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] % 10 == type) {
                count++;
            }
        }
        if (type == 0) {
            return count / 2;
        }
        return count / 3;
    }

    public static final int countLeadingTiles(int[] tiles, boolean honorsOnly) {
        int count = 0;
        // The loop indexes by count, not i. Without honorsOnly it returns how many entries come
        // before the first -1. With honorsOnly the count stalls at the first suit 0-2 tile and
        // keeps re-testing it, so only the leading run of suit 3 and 4 entries is counted.
        for (int i = 0; i < tiles.length && tiles[count] != -1; i++) {
            if (honorsOnly) {
                if (tiles[count] / 10 > 2) {
                    count++;
                }
            } else {
                count++;
            }
        }
        return count;
    }

    public static final int scoreHand(int[] hand, int seat, int[] pongs, int[] kongs) {
        int score = -1;
        int emptyIndex = -1;
        // Copies tiles up to the first -1 and remembers that empty slot.
        clearTiles(sortedHand);
        for (int i = 0; i < 14; i++) {
            if (hand[i] == -1) {
                emptyIndex = i;
                break;
            }
            sortedHand[i] = hand[i];
        }
        // For any seat but currentSeat the top discard goes into the empty slot. The hand must
        // therefore have a free slot among its first 14, and a discard must exist.
        if (seat != currentSeat) {
            sortedHand[emptyIndex] = discards[discardTop];
        }
        sortTiles(sortedHand);
        // Tries each of the twelve groupTiles orders on the same sorted copy. score starts at -1
        // and is not reset between modes; it leaves -1 only when a mode wins, and the loop then
        // breaks, so groupBuffer ends up holding that winning decomposition.
        for (int mode = 0; mode < 12; mode++) {
            clearTiles(groupBuffer);
            groupTiles(groupBuffer, sortedHand, mode);
            int groups = countLeadingTiles(pongs, false) + countLeadingTiles(kongs, false);
            int complete = countGroups(groupBuffer, 2) + countGroups(groupBuffer, 1) + groups;
            // A win needs four groups, counting entries in pongs and kongs, plus exactly one pair.
            if (complete == 4 && countGroups(groupBuffer, 0) == 1) {
                // The bonuses add up, so one hand can stack several. A single-suit hand of suits
                // 0-2 passes both halfFlushBonus and fullFlushBonus and earns 3 + 4.
                score = pinfuBonus(groupBuffer, pongs, kongs)
                        + countFanTiles(groupBuffer, pongs, kongs, sortedHand, seat)
                        + windsAndDragonsBonus(groupBuffer, pongs, kongs)
                        + halfFlushBonus(groupBuffer, pongs, kongs)
                        + fullFlushBonus(groupBuffer, pongs, kongs)
                        + allPongsBonus(groupBuffer, pongs)
                        + allHonorsBonus(groupBuffer, pongs, kongs);
            }
            // Falls back to thirteen orphans when no four-group split was found: -1 + 7 gives 6,
            // while -1 + 0 leaves the hand as not winning.
            if (score == -1) {
                score += thirteenOrphansBonus(sortedHand, groupBuffer);
            }
            // The extras apply only to winning hands, and TileGame.tileInPlay[8] adds one more.
            // Example: thirteen orphans drawn by currentSeat on its first turn gives 6 + 1 + 7 =
            // 14.
            if (score != -1) {
                if (seat == currentSeat) {
                    score++;            // self-draw bonus
                }
                if (firstTurn[seat]) {
                    score += 7;
                }
            }
            if (score != -1 && TileGame.tileInPlay[8]) {
                score++;
            }
            if (score >= 0) {
                break;
            }
        }
        // Returns -1 for a hand that does not win.
        return score;
    }

    public static final int findWinMask(int[] hand, int[] pongs, int[] kongs) {
        int result = 0;
        int total = 0;
        clearTiles(sortedHand);
        // Unlike scoreHand, this adds no discard, so it inspects the hand as it stands.
        for (int i = 0; i < 14 && hand[i] != -1; i++) {
            sortedHand[i] = hand[i];
        }
        sortTiles(sortedHand);
        // Bits accumulate over all twelve orders, so both can be set. Bit 1 marks a split with
        // four groups and no pair, counting entries in pongs and kongs; bit 2 marks three groups
        // and one pair. A result of 0 means no order reached either shape.
        for (int mode = 0; mode < 12; mode++) {
            clearTiles(groupBuffer);
            groupTiles(groupBuffer, sortedHand, mode);
            total = countLeadingTiles(pongs, false) + countLeadingTiles(kongs, false)
                    + countGroups(groupBuffer, 2) + countGroups(groupBuffer, 1);
            if (total == 4 && countGroups(groupBuffer, 0) == 0) {
                result |= 1;
            } else if (total == 3 && countGroups(groupBuffer, 0) == 1) {
                result |= 2;
            }
        }
        return result;
    }

    // Splits the sorted hand into groups using one of twelve search orders (direction and
    // group priority); each grouped tile is marked with suit * 10 + type (0 pair, 1 chow, 2 pong).
    public static final void groupTiles(int[] groups, int[] hand, int mode) {
        // Modes 0-5 walk i forward from 0 to 12 and look for partners only after i; modes 6-11
        // walk i back from 13 to 1 and look only before it. For each ungrouped tile, up to three
        // passes try group kinds in an order set by t = mode % 6: 0 triplet, sequence, pair; 1
        // triplet, pair, sequence; 2 sequence, triplet, pair; 3 sequence, pair, triplet; 4 pair,
        // triplet, sequence; 5 pair, sequence, triplet.
        for (int i = mode > 5 ? 13 : 0; mode > 5 ? i >= 1 : i < 13; i += mode > 5 ? -1 : 1) {
            // Slots that are already grouped or empty are skipped. A tile that no pass can place
            // stays -1 in groups, which is why countGroups falls short for a split that does not
            // win.
            if (groups[i] == -1 && hand[i] != -1) {
                int t = mode > 5 ? mode - 6 : mode;
                for (int j = mode > 5 ? i - 1 : i + 1; mode > 5 ? j >= 0 : j < 14; j += mode > 5 ? -1 : 1) {
                    if (groups[j] == -1 && hand[j] != -1) {
                        switch (t) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                for (int k = mode > 5 ? j - 1 : j + 1; mode > 5 ? k >= 0 : k < 14; k += mode > 5 ? -1 : 1) {
                                    if (groups[k] == -1 && hand[k] != -1) {
                                        switch (t) {
                                            case 0:
                                            case 1:
                                                formTriplet(groups, hand, i, j, k);
                                                break;
                                            case 2:
                                            case 3:
                                                formSequence(groups, hand, i, j, k);
                                                break;
                                        }
                                        // Partner scanning stops once a group has claimed k, and
                                        // the matching check on j ends the pass, so each i joins
                                        // at most one group.
                                        if (groups[k] != -1) {
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 4:
                            case 5:
                                formPair(groups, hand, i, j);
                                break;
                        }
                        if (groups[j] != -1) {
                            break;
                        }
                    }
                }
                // The second pass runs only if the first kind found no partners. Example: sorted
                // 0, 0, 0, 1, 2 under t = 0 makes a pong of the three 0s and leaves 1 and 2 loose.
                // Under t = 2 it makes the chow 0, 1, 2 and later pairs the remaining two 0s.
                if (groups[i] == -1) {
                    for (int j = mode > 5 ? i - 1 : i + 1; mode > 5 ? j >= 0 : j < 14; j += mode > 5 ? -1 : 1) {
                        if (groups[j] == -1 && hand[j] != -1) {
                            switch (t) {
                                case 0:
                                case 2:
                                case 4:
                                case 5:
                                    for (int k = mode > 5 ? j - 1 : j + 1; mode > 5 ? k >= 0 : k < 14; k += mode > 5 ? -1 : 1) {
                                        if (groups[k] == -1 && hand[k] != -1) {
                                            switch (t) {
                                                case 0:
                                                case 5:
                                                    formSequence(groups, hand, i, j, k);
                                                    break;
                                                case 2:
                                                case 4:
                                                    formTriplet(groups, hand, i, j, k);
                                                    break;
                                            }
                                            if (groups[k] != -1) {
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                case 3:
                                    formPair(groups, hand, i, j);
                                    break;
                            }
                            if (groups[j] != -1) {
                                break;
                            }
                        }
                    }
                    // This is the last pass; if it also fails, tile i stays ungrouped.
                    if (groups[i] == -1) {
                        for (int j = mode > 5 ? i - 1 : i + 1; mode > 5 ? j >= 0 : j < 14; j += mode > 5 ? -1 : 1) {
                            if (groups[j] == -1 && hand[j] != -1) {
                                switch (t) {
                                    case 0:
                                    case 2:
                                        formPair(groups, hand, i, j);
                                        break;
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 5:
                                        for (int k = mode > 5 ? j - 1 : j + 1; mode > 5 ? k >= 0 : k < 14; k += mode > 5 ? -1 : 1) {
                                            if (groups[k] == -1 && hand[k] != -1) {
                                                switch (t) {
                                                    case 1:
                                                    case 4:
                                                        formSequence(groups, hand, i, j, k);
                                                        break;
                                                    case 3:
                                                    case 5:
                                                        formTriplet(groups, hand, i, j, k);
                                                        break;
                                                }
                                                if (groups[k] != -1) {
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                }
                                if (groups[j] != -1) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks all three slots with suit * 10 + 2; for example, three of tile 23 become 22.
     */
    public static final boolean formTriplet(int[] groups, int[] hand, int a, int b, int c) {
        if (isTriplet(hand[a], hand[b], hand[c])) {
            int value = 2 + hand[a] / 10 * 10;
            groups[a] = value;
            groups[b] = value;
            groups[c] = value;
            return true;
        }
        return false;
    }

    /**
     * The code is suit * 10 + 1. hand[a] can supply the suit because isSequence already required
     * all three tiles to share it.
     */
    public static final boolean formSequence(int[] groups, int[] hand, int a, int b, int c) {
        if (isSequence(hand[a], hand[b], hand[c])) {
            int value = 1 + hand[a] / 10 * 10;
            groups[a] = value;
            groups[b] = value;
            groups[c] = value;
            return true;
        }
        return false;
    }

    /**
     * The pair code is suit * 10 + 0, so a pair of 31 is marked 30 in both slots.
     */
    public static final boolean formPair(int[] groups, int[] hand, int a, int b) {
        if (hand[a] == hand[b]) {
            groups[a] = 0 + hand[a] / 10 * 10;
            groups[b] = groups[a];
            return true;
        }
        return false;
    }

    public static final boolean isTriplet(int a, int b, int c) {
        // Testing only a for -1 is enough, since b and c must equal a.
        if (a == b && b == c && a != -1) {
            return true;
        }
        return false;
    }

    public static final boolean isQuad(int a, int b, int c, int d) {
        if (a == b && b == c && c == d && a != -1) {
            return true;
        }
        return false;
    }

    public static final boolean isSequence(int a, int b, int c) {
        // Requires one shared suit among 0-2 and no empty slot. -1 needs its own test because -1 /
        // 10 is 0 in Java and would pass as suit 0.
        if (a / 10 == b / 10 && b / 10 == c / 10 && a / 10 <= 2 && a != -1 && b != -1 && c != -1) {
            // Accepts three consecutive ranks in any of the six orders, with a in any position.
            // For example, (5, 3, 4) passes through b == a - 2 && c == b + 1.
            if (b == a + 1 && (c == b + 1 || c == a - 1)
                    || b == a + 2 && c == a + 1
                    || b == a - 1 && (c == a + 1 || c == b - 1)
                    || b == a - 2 && c == b + 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static final boolean hasPattern(int[] tiles, int tile, int type, int fromSeat) {
        // Tries every pair of tiles i < j against tile. When bit 2 of type is set, only triplets
        // are tested and bit 1 is ignored. Returns true on the first match and false when none is
        // found.
        for (int i = 0; i < tiles.length; i++) {
            for (int j = i + 1; j < tiles.length; j++) {
                if ((type & 2) != 0) {
                    if (isTriplet(tiles[i], tiles[j], tile)) {
                        return true;
                    }
                } else if ((type & 1) != 0 && (currentSeat + 1) % 4 == fromSeat
                        && isSequence(tiles[i], tiles[j], tile)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final int countClaims(int[] tiles, int tile, boolean sequences) {
        int count = 0;
        // Results go into the shared PlayerHand.meldSlots rows as {index i, index j, group code}.
        // The row after the last entry gets -1 in column 0, and row 0 is set first, so an empty
        // result is already terminated.
        PlayerHand.meldSlots[0][0] = -1;
        for (int i = 0; i < tiles.length - 1; i++) {
            if (tiles[i] != -1) {
                for (int j = i + 1; j < tiles.length; j++) {
                    if (tiles[j] != -1) {
                        // A pair that makes a triplet is never also tried as a sequence. Each
                        // index pair is listed separately, so three 5s at indices 0-2 with tile 5
                        // give three rows: (0,1), (0,2) and (1,2).
                        if (isTriplet(tiles[i], tiles[j], tile)) {
                            PlayerHand.meldSlots[count][0] = i;
                            PlayerHand.meldSlots[count][1] = j;
                            PlayerHand.meldSlots[count++][2] = 2 + tiles[i] / 10 * 10;
                            PlayerHand.meldSlots[count][0] = -1;
                        } else if (sequences && isSequence(tiles[i], tiles[j], tile)) {
                            PlayerHand.meldSlots[count][0] = i;
                            PlayerHand.meldSlots[count][1] = j;
                            PlayerHand.meldSlots[count++][2] = 1 + tiles[i] / 10 * 10;
                            PlayerHand.meldSlots[count][0] = -1;
                        }
                    }
                }
            }
        }
        return count;
    }

    public static final int countKongs(int[] hand, int[] tiles, int[] melds) {
        int count = 0;
        int pongCount = 0;
        System.out.println("finding all kong...");
        // Uses groupBuffer as a list of pong tiles, overwriting whatever a win check left there.
        clearTiles(groupBuffer);
        int index = 0;
        // Walks melds and tiles in step: an entry whose code ends in 4 spans four tiles, every
        // other entry three, and each pong entry records the tile at its start. Example: melds
        // {12, 24, 32} read tiles[0], skip four tiles for 24, then read tiles[7].
        for (int i = 0; i < melds.length; i++) {
            if (melds[i] % 10 == 2) {
                groupBuffer[pongCount++] = tiles[index];
                index += 3;
                System.out.println("" + groupBuffer[pongCount - 1]);
            } else {
                index += melds[i] % 10 == 4 ? 4 : 3;
            }
        }
        PlayerHand.meldSlots[0][0] = -1;
        // A hand tile that matches a pong gives a row {i, -1, -1, -1}. Otherwise, four identical
        // tiles starting at i give a row holding their four indices.
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != -1) {
                boolean found = false;
                for (int j = 0; j < pongCount; j++) {
                    if (hand[i] == groupBuffer[j]) {
                        PlayerHand.meldSlots[count][0] = i;
                        PlayerHand.meldSlots[count][1] = -1;
                        PlayerHand.meldSlots[count][2] = -1;
                        PlayerHand.meldSlots[count++][3] = -1;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int j = i + 1; j < hand.length; j++) {
                        if (hand[j] != -1) {
                            for (int k = j + 1; k < hand.length; k++) {
                                if (hand[k] != -1) {
                                    for (int l = k + 1; l < hand.length; l++) {
                                        if (hand[l] != -1 && isQuad(hand[i], hand[j], hand[k], hand[l])) {
                                            PlayerHand.meldSlots[count][0] = i;
                                            PlayerHand.meldSlots[count][1] = j;
                                            PlayerHand.meldSlots[count][2] = k;
                                            PlayerHand.meldSlots[count++][3] = l;
                                            PlayerHand.meldSlots[count][0] = -1;
                                            // Setting j, k and l to hand.length ends all three
                                            // inner loops, so each starting index i records at
                                            // most one four-of-a-kind.
                                            j = k = l = hand.length;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    public static final void paintDiscards() {
        // Lays the 84 slots out 14 per row, 9 pixels apart across and 13 apart down, starting from
        // (24, 43). Slot 15 lands at (33, 56).
        for (int i = 0; i < 84; i++) {
            if (discards[i] != -1) {
                paintTile(discards[i], 0,
                        24 + i % 14 * (9),
                        43 + i / 14 * (13),
                        true);
            }
        }
    }

    public static final void paintTile(int tile, int seat, int x, int y, boolean visible) {
        int srcX = 0;
        int srcY = 0;
        int w = 0;
        int h = 0;
        // Cell size comes from dividing image 18 (seats 0 and 2) or image 19 (seats 1 and 3) into
        // 9 columns and 4 rows. srcX and srcY are used only for the face-down drawing.
        switch (seat) {
            case 0:
            case 2:
                w = TileGame.painter.getImageWidth(18) / 9;
                h = TileGame.painter.getImageHeight(18) / 4;
                srcX = 0;
                srcY = 32;
                break;
            case 1:
            case 3:
                w = TileGame.painter.getImageWidth(19) / 9;
                h = TileGame.painter.getImageHeight(19) / 4;
                srcX = 9;
                srcY = 32;
                break;
        }
        // Face-down tiles of seats 1-3 draw a region of image 22 that is two pixels taller than a
        // cell. Seat 0 always takes the face path, and a visible seat-0 tile switches to case 5.
        if (!visible && seat != 0) {
            h += 2;
            TileGame.painter.drawImageRegion(22, x, y, w, h, -srcX, -srcY);
        } else {
            if (seat == 0 && visible) {
                seat = 5;
            }
            // The column is the rank and the row is the suit. Suit 4 shares row 3 with suit 3,
            // shifted four columns right. Example: tile 41 reads column 5, row 3, and tile 32
            // reads column 2, row 3.
            int col = tile % 10 * w;
            int row = tile / 10 * h;
            if (tile / 10 == 4) {
                col += 4 * w;
                row = 3 * h;
            }
            // Each case draws the face from that seat's image plus a two-pixel strip from image
            // 22. The strip goes above the face for seat 0 and below it for the other cases,
            // including case 5.
            switch (seat) {
                case 0:
                    TileGame.painter.drawImageRegion(22, x, y, w, 2, -9, -45);
                    TileGame.painter.drawImageRegion(18, x, y + 2, w, h, -col, -row);
                    break;
                case 1:
                    TileGame.painter.drawImageRegion(19, x, y, w, h, -col, -row);
                    TileGame.painter.drawImageRegion(22, x, y + h, w, 2, -9, -32);
                    break;
                case 2:
                    TileGame.painter.drawImageRegion(20, x, y, w, h, -col, -row);
                    TileGame.painter.drawImageRegion(22, x, y + h, w, 2, 0, -47);
                    break;
                case 3:
                    TileGame.painter.drawImageRegion(21, x, y, w, h, -col, -row);
                    TileGame.painter.drawImageRegion(22, x, y + h, w, 2, -9, -32);
                    break;
                case 5:
                    TileGame.painter.drawImageRegion(18, x, y, w, h, -col, -row);
                    TileGame.painter.drawImageRegion(22, x, y + h, w, 2, 0, -47);
                    break;
            }
        }
    }

    /**
     * Returns the index of the tile with the lowest keep value, or 0 when the hand is empty; ties
     * keep the earlier tile.
     */
    public static final int pickDiscardIndex(int[] hand) {
        int bestIndex = 0;
        int bestValue = -1;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != -1) {
                int value = 0;
                // Middle ranks are worth more to keep: ranks 1-7 score 1, and ranks 2-6 score 2.
                // Each other tile of the same suit adds 3 at distance 2, 4 at distance 1 and 5
                // when identical. Example: a suit-0 rank 4 beside a rank 5 scores 2 + 4 = 6, while
                // a lone rank 0 scores 0.
                if (hand[i] % 10 > 0 && hand[i] % 10 < 8) {
                    value++;
                    if (hand[i] % 10 > 1 && hand[i] % 10 < 7) {
                        value++;
                    }
                }
                for (int j = 0; j < hand.length; j++) {
                    // The -1 test is needed because an empty slot would otherwise pass as suit 0.
                    if (j != i && hand[j] / 10 == hand[i] / 10 && hand[j] != -1) {
                        if (Math.abs(hand[j] - hand[i]) == 2) {
                            value += 3;
                        } else if (Math.abs(hand[j] - hand[i]) == 1) {
                            value += 4;
                        } else if (hand[j] == hand[i]) {
                            value += 5;
                        }
                    }
                }
                // At difficulty above 0, a zero-value tile with three copies already on view is
                // taken at once: the wall holds four of each tile, so the one in hand is the last
                // copy. After that, only another such tile can replace the choice.
                if (value != 0 || TileGame.difficulty <= 0) {
                    if (value < bestValue || bestValue == -1) {
                        bestValue = value;
                        bestIndex = i;
                    }
                } else if (countTileInUse(hand[i]) == 3) {
                    bestValue = value;
                    bestIndex = i;
                } else if (value < bestValue || bestValue == -1) {
                    bestIndex = i;
                    bestValue = value;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Picks the tile with the fewest copies in hand: it scores 2 for each other identical tile and
     * 1 extra for suit 4. Ties keep the earlier tile.
     */
    public static final int pickIsolatedTile(int[] hand, boolean force) {
        int bestIndex = 0;
        int bestValue = -1;
        int count = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != -1) {
                count++;
                int score = 0;
                if (hand[i] / 10 == 4) {
                    score++;
                }
                for (int j = 0; j < hand.length; j++) {
                    if (j != i && hand[j] == hand[i]) {
                        score += 2;
                    }
                }
                // At difficulty above 0, a tile with no copy in hand whose other three copies are
                // already on view is taken at once with bestValue 0.
                if ((score == 0 || score == 1) && TileGame.difficulty > 0) {
                    if (countTileInUse(hand[i]) == 3) {
                        bestValue = 0;
                        bestIndex = i;
                    } else if (score < bestValue || bestValue == -1) {
                        bestIndex = i;
                        bestValue = score;
                    }
                } else if (score < bestValue || bestValue == -1) {
                    bestIndex = i;
                    bestValue = score;
                }
            }
        }
        // Without force, returns -1 when more than two tiles remain and even the best candidate
        // has a copy in hand. Example: a hand made only of pairs scores 2 or more on every tile
        // and gives -1.
        if (count > 2 && bestValue > 1 && !force) {
            return -1;
        }
        return bestIndex;
    }

    /**
     * Counts copies of tile in all four players' exposed tiles and in the discards up to
     * discardTop. Since the wall holds four of each tile, a result of 3 means a copy held in hand
     * is the last one.
     */
    public static final int countTileInUse(int tile) {
        int count = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < TileGame.players[i].wall.exposedTiles.length; j++) {
                if (TileGame.players[i].wall.exposedTiles[j] == tile) {
                    count++;
                }
            }
        }
        for (int i = 0; i <= discardTop; i++) {
            if (discards[i] == tile) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a suit 0-2 other than exclude with the fewest tiles, or with the most when most is
     * set. Ties keep the lower suit. Suits 3 and 4 are scanned but never chosen.
     */
    public static final int pickSuit(int[] hand, int exclude, boolean most) {
        int best = -1;
        int bestScore = 0;
        int candidates = 0;
        for (int i = 0; i < 5; i++) {
            int score;
            if (i != exclude && (score = countTilesOfSuit(hand, i)) > 0 && i < 3) {
                candidates++;
                if (best == -1
                        || !most && score < bestScore
                        || most && score > bestScore) {
                    best = i;
                    bestScore = score;
                }
            }
        }
        // When looking for the fewest with nothing excluded, a hand with only one suit among 0-2
        // also returns -1.
        if (best == -1 || !most && exclude == -1 && candidates == 1) {
            best = -1;
        }
        return best;
    }

    public static final int countTilesOfSuit(int[] tiles, int suit) {
        int count = 0;
        // A suit of -1 gives 0. The tile -1 test is needed because -1 / 10 is 0, so empty slots
        // would otherwise count as suit 0.
        if (suit != -1) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != -1 && tiles[i] / 10 == suit) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns 3 unless some meld entry or grouped slot is a chow, with a code ending in 1. Meld
     * entries are read up to the first -1.
     */
    public static final int allPongsBonus(int[] groups, int[] melds) {
        for (int i = 0; i < melds.length && melds[i] != -1; i++) {
            if (melds[i] % 10 == 1) {
                return 0;
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] % 10 == 1) {
                return 0;
            }
        }
        return 3;
    }

    /**
     * Returns 1 only when no meld entry or grouped slot is a pong (code ending in 2) and kongs is
     * empty at index 0.
     */
    public static final int pinfuBonus(int[] groups, int[] pongs, int[] kongs) {
        for (int i = 0; i < pongs.length && pongs[i] != -1; i++) {
            if (pongs[i] % 10 == 2) {
                return 0;
            }
        }
        if (kongs[0] != -1) {
            return 0;
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] % 10 == 2) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Gives 7 only when all 13 terminal and honour tiles are in the hand and some group has type
     * 0: the repeated tile makes a pair.
     */
    public static final int thirteenOrphansBonus(int[] hand, int[] groups) {
        // Ranks 0 and 8 of suits 0-2 plus every value of suits 3 and 4: thirteen distinct tiles.
        int[] required = {0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 40, 41, 42};
        for (int i = 0; i < required.length; i++) {
            int j;
            for (j = 0; j < hand.length && hand[j] != required[i]; j++) {
            }
            if (j == hand.length) {
                return 0;
            }
        }
        // With all thirteen present in a 14-tile hand, the extra tile repeats one of them.
        // groupTiles marks that repeat as a pair in every mode, since suits 3 and 4 reject
        // sequences and no three copies exist.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] % 10 == 0) {
                return 7;
            }
        }
        return 0;
    }

    public static final int halfFlushBonus(int[] groups, int[] melds, int[] kongs) {
        // Every suit 0-2 entry across melds, kongs and groups must share one suit. Honour entries
        // are ignored, so a hand with no suit 0-2 tiles also gets 3.
        int suit = -1;
        for (int i = 0; i < melds.length && melds[i] != -1; i++) {
            if (melds[i] / 10 < 3) {
                if (suit == -1) {
                    suit = melds[i] / 10;
                } else if (suit != melds[i] / 10) {
                    return 0;
                }
            }
        }
        for (int i = 0; i < kongs.length && kongs[i] != -1; i++) {
            if (kongs[i] / 10 < 3) {
                if (suit == -1) {
                    suit = kongs[i] / 10;
                } else if (suit != kongs[i] / 10) {
                    return 0;
                }
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] / 10 < 3) {
                if (suit == -1) {
                    suit = groups[i] / 10;
                } else if (suit != groups[i] / 10) {
                    return 0;
                }
            }
        }
        return 3;
    }

    public static final int fullFlushBonus(int[] groups, int[] melds, int[] kongs) {
        // Unlike halfFlushBonus, honour entries count as suits too, so every entry must share a
        // single suit value.
        int suit = -1;
        for (int i = 0; i < melds.length && melds[i] != -1; i++) {
            if (suit == -1) {
                suit = melds[i] / 10;
            } else if (suit != melds[i] / 10) {
                return 0;
            }
        }
        for (int i = 0; i < kongs.length && kongs[i] != -1; i++) {
            if (suit == -1) {
                suit = kongs[i] / 10;
            } else if (suit != kongs[i] / 10) {
                return 0;
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1) {
                if (suit == -1) {
                    suit = groups[i] / 10;
                } else if (suit != groups[i] / 10) {
                    return 0;
                }
            }
        }
        return 4;
    }

    /**
     * Returns 7 only when no meld, kong or grouped slot belongs to suits 0-2.
     */
    public static final int allHonorsBonus(int[] groups, int[] melds, int[] kongs) {
        for (int i = 0; i < melds.length && melds[i] != -1; i++) {
            if (melds[i] / 10 < 3) {
                return 0;
            }
        }
        for (int i = 0; i < kongs.length && kongs[i] != -1; i++) {
            if (kongs[i] / 10 < 3) {
                return 0;
            }
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] / 10 < 3) {
                return 0;
            }
        }
        return 7;
    }

    public static final int countFanTiles(int[] groups, int[] melds, int[] kongs, int[] hand, int seat) {
        int fan = 0;
        // Each meld entry of suit 4 adds one fan.
        for (int i = 0; i < melds.length && melds[i] != -1; i++) {
            if (melds[i] / 10 == 4) {
                fan++;
            }
        }
        // These flags let the round wind and the seat's own wind score at most once each across
        // exposedTiles and melds together. A -1 entry never matches, since -1 / 10 is 0.
        int roundWindCounted = 0;
        int seatWindCounted = 0;
        for (int i = 0; i < TileGame.players[seat].wall.exposedTiles.length; i++) {
            if (TileGame.players[seat].wall.exposedTiles[i] / 10 == 3
                    && TileGame.players[seat].wall.exposedTiles[i] % 10 == roundWind
                    && roundWindCounted == 0) {
                roundWindCounted = 1;
                fan++;
            }
            if (TileGame.players[seat].wall.exposedTiles[i] / 10 == 3
                    && TileGame.players[seat].wall.exposedTiles[i] % 10 == (seat - dealerSeat + 4) % 4
                    && seatWindCounted == 0) {
                seatWindCounted = 1;
                fan++;
            }
        }
        for (int i = 0; i < kongs.length && kongs[i] != -1; i++) {
            if (kongs[i] / 10 == 4 && roundWindCounted == 0) {
                fan++;
            }
        }
        for (int i = 0; i < TileGame.players[seat].wall.melds.length; i++) {
            if (TileGame.players[seat].wall.melds[i] / 10 == 3
                    && TileGame.players[seat].wall.melds[i] % 10 == roundWind
                    && roundWindCounted == 0) {
                roundWindCounted = 1;
                fan++;
            }
            if (TileGame.players[seat].wall.melds[i] / 10 == 3
                    && TileGame.players[seat].wall.melds[i] % 10 == (seat - dealerSeat + 4) % 4
                    && seatWindCounted == 0) {
                seatWindCounted = 1;
                fan++;
            }
        }
        // Counts honour tiles still in the hand: each slot of a suit-4 pong group, each hand tile
        // of the round wind and each of the seat wind. A tile matching both winds counts twice,
        // and dividing by 3 turns slots into sets. Example: three tiles that are both round and
        // seat wind give 6 / 3 = 2.
        int honorTiles = 0;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && groups[i] % 10 == 2 && groups[i] / 10 == 4) {
                honorTiles++;
            }
        }
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != -1) {
                if (hand[i] / 10 == 3 && hand[i] % 10 == roundWind) {
                    honorTiles++;
                }
                if (hand[i] / 10 == 3 && hand[i] % 10 == (seat - dealerSeat + 4) % 4) {
                    honorTiles++;
                }
            }
        }
        System.out.println("Fan:" + fan + "," + honorTiles / 3);
        return fan + honorTiles / 3;
    }

    public static final int windsAndDragonsBonus(int[] groups, int[] melds, int[] kongs) {
        int score = 0;
        // The counters are static and keep values from the previous call, so they are reset first.
        honorSets[1] = 0;
        honorSets[0] = 0;
        honorPairs[1] = false;
        honorPairs[0] = false;
        // Each honour meld or kong entry counts as one set, at index 0 for suit 3 and index 1 for
        // suit 4.
        for (int i = 0; i < melds.length; i++) {
            if (melds[i] != -1 && melds[i] / 10 >= 3) {
                honorSets[melds[i] / 10 - 3]++;
            }
        }
        for (int i = 0; i < kongs.length; i++) {
            if (kongs[i] != -1 && kongs[i] / 10 >= 3) {
                honorSets[kongs[i] / 10 - 3]++;
            }
        }
        honorSetSlots[1] = 0;
        honorSetSlots[0] = 0;
        // Each honour pong in groups adds three slots, which are converted to sets below; any
        // honour pair sets the flag for its suit.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1) {
                if (groups[i] % 10 == 2 && groups[i] / 10 > 2) {
                    honorSetSlots[groups[i] / 10 - 3]++;
                }
                if (groups[i] % 10 == 0 && groups[i] / 10 > 2) {
                    honorPairs[groups[i] / 10 - 3] = true;
                }
            }
        }
        // Suit 3 scores 4 for three sets plus a pair and 7 for four sets; suit 4 needs one fewer
        // set in each case. The score is assigned rather than added, so when both suits qualify
        // the suit-4 value wins. Example: two suit-4 melds and a suit-4 pair give 4.
        for (int i = 0; i < 2; i++) {
            honorSets[i] += honorSetSlots[i] / 3;
            if (honorPairs[i] && honorSets[i] == 3 - i) {
                score = 4;
            } else if (honorSets[i] == 4 - i) {
                score = 7;
            }
        }
        return score;
    }
}
