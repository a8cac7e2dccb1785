/**
 * Keeps one seat's tiles in a MahjongTable object and acts on them: it moves tiles into pongs and
 * kongs, draws the seat's tiles for its side of the table, and makes the computer seats' choices
 * of discard, meld and suit. Tiles are ints whose value / 10 gives the suit; 0 to 2 are suits, and
 * higher values are honours. A -1 marks an empty slot. Group codes in pongTiles and kongTiles end
 * in 4 for four-tile groups and take three slots otherwise. The static meldSlots and handBuffer
 * are shared by every seat. selectMeldTile must set selected to a meldSlots row before meld or
 * makeKong reads it.
 */
public final class PlayerHand {

// Stores the tile meld slots.
public static int[][] meldSlots = new int[14][4];

// Stores the seat's own tiles (hand, melds, pongs and kongs), not the wall.
public MahjongTable wall;

// Stores the player chosen on screen 100.
public int character;

// Stores the seat position.
public int seat;

// Stores the index of the selected tile.
public int selected;

public int state;

public int count;

// Stores the seat's money.
public int score;

// Stores the round's gain or loss, shown on screen 300.
public int roundGain;

// Stores the suit of tiles in hand.
public int suit;

/**
 * Scratch buffer shared by all seats. chooseDiscard fills it with the tiles of one suit before
 * picking a discard from it.
 */
public static int[] handBuffer = new int[14];

/**
	* Constructor that accepts the seat position.
	*/
public PlayerHand(final int s) {
	seat = s;
	wall = new MahjongTable();
}

public final void reset() {
	MahjongTable.clearTiles(wall.hand);
	MahjongTable.clearTiles(wall.exposedTiles);
	MahjongTable.clearTiles(wall.melds);
	MahjongTable.clearTiles(wall.pongTiles);
	MahjongTable.clearTiles(wall.kongTiles);
	// handSize is the index of the last tile, so -1 means an empty hand.
	wall.handSize = -1;
	selected = -1;
}

// Builds a meld.
public final void meld() {
	System.out.println("melt");
	int index = 0, count2 = 0;
	// Sums the sizes of the existing groups, 4 or 3 each, to find the first free slot in
	// exposedTiles.
	for (; count2 < wall.pongTiles.length && wall.pongTiles[count2] != -1; count2++) {
		index += ((wall.pongTiles[count2] % 10 == 4) ? 4 : 3);
	}
	wall.exposedTiles[index++] = wall.hand[meldSlots[selected][0]];
	wall.exposedTiles[index++] = wall.hand[meldSlots[selected][1]];
	// The third tile is the top discard. It is popped below, so handSize drops by only the two
	// tiles that leave the hand.
	wall.exposedTiles[index] = MahjongTable.discards[MahjongTable.discardTop];
	wall.pongTiles[count2] = meldSlots[selected][2];
	wall.hand[meldSlots[selected][0]] = wall.hand[meldSlots[selected][1]] = MahjongTable.discards[MahjongTable.discardTop--] = -1;
	wall.handSize -= 2;
	MahjongTable.sortTiles(wall.hand);
}

// Builds a kong.
public final void makeKong() {
	System.out.println("kong");
	// First check to see whether it is an ankong or a kong from a pong.
	int count = 0, index = 0;
	if (meldSlots[selected][1] == -1) {
		// This is the case when upgrading a pong to a kong.
		for (count = 0; count < wall.pongTiles.length; count++) {
			// Only a group whose code ends in 2 and whose first tile matches the chosen hand tile
			// is upgraded. index tracks where each group starts in exposedTiles.
			if (wall.pongTiles[count] % 10 == 2 && wall.exposedTiles[index] == wall.hand[meldSlots[selected][0]]) {
				// Shifts the later groups one slot right to make room for the fourth tile at index
				// + 3.
				System.arraycopy(wall.exposedTiles, index + 3, wall.exposedTiles, index + 4, 16 - index - 3 - 1);
				// Recodes the group as a kong. Example: tile 15 gives 4 + 10 = 14.
				wall.pongTiles[count] = 4 + wall.exposedTiles[index] / 10 * 10;
				wall.exposedTiles[index + 3] = wall.exposedTiles[index];
				wall.hand[meldSlots[selected][0]] = -1;
				System.out.println("" + wall.exposedTiles[index] + "," + wall.exposedTiles[index + 1] + "," + wall.exposedTiles[index + 2] + "," + wall.exposedTiles[index + 3]);
				break;
			}
			index += (wall.pongTiles[count] % 10 == 4) ? 4 : 3;
		}
		wall.handSize--;
	} else {
		for (count = 0; count < wall.kongTiles.length; count++) {
			// Each used kong slot occupies four entries in melds, so index skips ahead by 4.
			if (wall.kongTiles[count] != -1) {
				index += 4;
				continue;
			}
			for (int i = 0; i < 4; i++) {
				wall.melds[index++] = wall.hand[meldSlots[selected][i]];
				wall.hand[meldSlots[selected][i]] = -1;
			}
			wall.kongTiles[count] = 4 + wall.melds[index - 1] / 10 * 10;
			break;
		}
		wall.handSize -= 4;
	}
	MahjongTable.sortTiles(wall.hand);
}

// Draws the player's hand.
public final void render(final boolean showTileFaces) {
	// bx and by are the size of one tile in the sprite images 18 and 19, which are 9 tiles wide
	// and 4 tall.
	int pos = 0, index = 0, bx = 0, by = 0;
	// First find out the correct tile sizes to use.
	switch (seat) {
	case 0:
	case 2:
		bx = TileGame.painter.getImageWidth(18) / 9;
		by = TileGame.painter.getImageHeight(18) / 4;
		break;
	case 1:
	case 3:
		bx = TileGame.painter.getImageWidth(19) / 9;
		by = TileGame.painter.getImageHeight(19) / 4;
		break;
	}
	switch (seat) {
	case 0:
		// Draw the bottom seat.
		for (int i = 0; i < wall.hand.length; i++, pos++) {
			if (wall.hand[i] == -1) {
				break;
			}
			if (TileGame.screenId == 180) {
				// On screens 180 and 190, the two or four tiles of the chosen meldSlots row are
				// raised by 2 pixels. On screen 320, marked tiles rise 4 and the cursor tile rises
				// 2.
				MahjongTable.paintTile(wall.hand[i], seat, 19 + pos * bx, (185 - by) - ((i == meldSlots[selected][0] || i == meldSlots[selected][1]) ? 2 : 0), showTileFaces);
			} else if (TileGame.screenId == 190) {
				MahjongTable.paintTile(wall.hand[i], seat, 19 + pos * bx, (185 - by) - ((i == meldSlots[selected][0] || i == meldSlots[selected][1] || i == meldSlots[selected][2] || i == meldSlots[selected][3]) ? 2 : 0), showTileFaces);
			} else if (TileGame.screenId == 320) {
				MahjongTable.paintTile(wall.hand[i], seat, 19 + pos * bx, (185 - by) - ((TileGame.selectedTiles[i]) ? 4 : (selected == i) ? 2 : 0), showTileFaces);
			} else {
				MahjongTable.paintTile(wall.hand[i], seat, 19 + pos * bx, (185 - by) - ((selected == i) ? 2 : 0), showTileFaces);
			}
		}
		for (int i = 0; i < wall.kongTiles.length; i++) {
			if (wall.kongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++) {
				MahjongTable.paintTile(wall.melds[index + j], seat, 25 + pos * bx, 185 - by, showTileFaces);
				pos++;
			}
			if (wall.kongTiles[i] % 10 == 4) {
				// The fourth kong tile is drawn in the next seat's orientation over the middle
				// tile of the three (pos - 2), 2 pixels higher.
				MahjongTable.paintTile(wall.melds[index], seat + 1, 25 + (pos - 2) * bx, 185 - by - 2, true);
				index += 4;
			} else {
				index += 3;
			}
		}
		index = 0;
		for (int i = 0; i < wall.pongTiles.length; i++) {
			if (wall.pongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++) {
				// Exposed pongs are always drawn face up, whatever showTileFaces is.
				MahjongTable.paintTile(wall.exposedTiles[index + j], seat, 25 + pos * bx, 185 - by, true);
				pos++;
			}
			if (wall.pongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.exposedTiles[index], seat + 1, 25 + (pos - 2) * bx, 185 - by - 2, true);
				index += 4;
			} else {
				index += 3;
			}
		}
		break;
	case 1:
		// Draw the right seat.
		// First look for the last exposed tile.
		for (pos = 0; pos < 16 && wall.exposedTiles[pos] != -1; pos++) {
		}
		// pos becomes the last filled slot, so this seat's groups are drawn from the last one
		// backwards, going down the screen.
		pos--;
		for (int i = wall.pongTiles.length - 1; i >= 0; i--) {
			if (wall.pongTiles[i] == -1) {
				continue;
			}
			for (int j = 0; j < 3; j++) {
				MahjongTable.paintTile(wall.exposedTiles[pos - j], seat, 173 - bx, 33 + index * by, true);
				index++;
			}
			if (wall.pongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.exposedTiles[pos], seat + 1, (173 - bx) - 2, 33 + (index - 2) * by, true);
				pos -= 4;
			} else {
				pos -= 3;
			}
		}
		for (pos = 0; pos < 16 && wall.melds[pos] != -1; pos++) {
		}
		pos--;
		for (int i = wall.kongTiles.length - 1; i >= 0; i--) {
			if (wall.kongTiles[i] == -1) {
				continue;
			}
			for (int j = 0; j < 3; j++) {
				MahjongTable.paintTile(wall.melds[pos - j], seat, 173 - bx, 36 + index * by, showTileFaces);
				index++;
			}
			if (wall.kongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.melds[pos], seat + 1, (173 - bx) - 2, 36 + (index - 2) * by, showTileFaces);
				pos -= 4;
			} else {
				pos -= 3;
			}
		}
		for (pos = 0; pos < 14 && wall.hand[pos] != -1; pos++) {
		}
		pos--;
		final int top = pos * by + 19 + 18;
		for (int i = wall.hand.length - 1; i >= 0; i--) {
			if (wall.hand[i] == -1) {
				continue;
			}
			// Hand index 0 is drawn lowest, at y = 169 - by, and each later tile sits one tile
			// height higher.
			MahjongTable.paintTile(wall.hand[i], seat, 173 - bx - ((selected == i) ? 2 : 0), 206 - top + (pos - 1 - i) * by, showTileFaces);
		}
		break;
	case 2:
		// Draw the top seat.
		for (int i = 0; i < wall.hand.length; i++, pos++) {
			if (wall.hand[i] == -1) {
				break;
			}
			// The top seat fills from x = 157 leftwards, and the selected tile is shifted down by
			// 2.
			MahjongTable.paintTile(wall.hand[i], seat, 157 - (pos + 1) * bx, 21 + ((selected == i) ? 2 : 0), showTileFaces);
		}
		for (int i = 0; i < wall.kongTiles.length; i++) {
			if (wall.kongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++, pos++) {
				MahjongTable.paintTile(wall.melds[index + j], seat, 154 - (pos + 1) * bx, 21, showTileFaces);
			}
			if (wall.kongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.melds[index], seat + 1, 154 - (pos + 1 - 2) * bx, 23, showTileFaces);
				index += 4;
			} else {
				index += 3;
			}
		}
		index = 0;
		for (int i = 0; i < wall.pongTiles.length; i++) {
			if (wall.pongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++, pos++) {
				MahjongTable.paintTile(wall.exposedTiles[index + j], seat, 151 - (pos + 1) * bx, 21, true);
			}
			if (wall.pongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.exposedTiles[index], seat + 1, 151 - (pos + 1 - 2) * bx, 23, true);
				index += 4;
			} else {
				index += 3;
			}
		}
		break;
	case 3:
		// Draw the left seat.
		for (int i = 0; i < wall.hand.length; i++, pos++) {
			if (wall.hand[i] == -1) {
				break;
			}
			MahjongTable.paintTile(wall.hand[i], seat, 3 + ((selected == i) ? 2 : 0), 37 + pos * TileGame.painter.getImageHeight(19) / 4, showTileFaces);
		}
		for (int i = 0; i < wall.kongTiles.length; i++) {
			if (wall.kongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++) {
				MahjongTable.paintTile(wall.melds[index + j], seat, 3, 40 + pos * by, showTileFaces);
				pos++;
			}
			if (wall.kongTiles[i] % 10 == 4) {
				// The left seat's fourth tile uses seat - 1, where the other seats use seat + 1.
				MahjongTable.paintTile(wall.melds[index], seat - 1, 5, 40 + (pos - 2) * by, showTileFaces);
				index += 4;
			} else {
				index += 3;
			}
		}
		index = 0;
		for (int i = 0; i < wall.pongTiles.length; i++) {
			if (wall.pongTiles[i] == -1) {
				break;
			}
			for (int j = 0; j < 3; j++) {
				MahjongTable.paintTile(wall.exposedTiles[index + j], seat, 3, 43 + pos * by, true);
				pos++;
			}
			if (wall.pongTiles[i] % 10 == 4) {
				MahjongTable.paintTile(wall.exposedTiles[index], seat - 1, 5, 43 + (pos - 2) * by, true);
				index += 4;
			} else {
				index += 3;
			}
		}
		break;
	}
}

// Biases the last hand tile toward the preferred suit by swapping it with wall tiles.
public final void fixSuit() {
	// If the last tile is off suit, there is a 70% chance that the wall is walked from tail to
	// head. Each suit tile met is swapped in with a 50% chance. Later swaps only exchange suit
	// tiles with each other.
	if (wall.hand[wall.handSize] / 10 != suit && MainMIDlet.checkLimit(7, 10)) {
		for (int i = MahjongTable.wallTail; i >= MahjongTable.wallHead; i--) {
			if (MahjongTable.wall[i] / 10 == suit && MainMIDlet.checkLimit(1, 2)) {
				final int temp = MahjongTable.wall[i];
				MahjongTable.wall[i] = wall.hand[wall.handSize];
				wall.hand[wall.handSize] = temp;
			}
		}
	}
}

// Swaps the last hand tile with wall tiles until the hand reaches the minimum fan.
public final boolean tryTake() {
	int a = 0, index = MahjongTable.wallHead;
	// Tries wall tiles from the head in the last hand slot until the hand's score reaches minFan;
	// the tile it held takes the wall tile's place. On failure the slot keeps the tail tile.
	for (; (a = MahjongTable.scoreHand(wall.hand, seat, wall.pongTiles, wall.kongTiles)) < TileGame.minFan && index <= MahjongTable.wallTail; index++) {
		final int temp = MahjongTable.wall[index];
		MahjongTable.wall[index] = wall.hand[wall.handSize];
		wall.hand[wall.handSize] = temp;
	}
	if (a < TileGame.minFan) {
		return false;
	}
	return true;
}

public final void chooseDiscard() {
	int b, tile = 0, index;
	// Find the amount of tiles in the choosen suit.
	int suitChoice = findSuit(wall.pongTiles, wall.kongTiles), backUp = 0;
	// On difficulty 2, when player 0 is close to going out, this seat switches to the single suit
	// of player 0's hand, if it holds that suit. backUp then lets pickIsolatedTile take any
	// honour.
	if (TileGame.difficulty == 2 && TileGame.players[0].wall.handSize < 7 && (TileGame.players[0].wall.handSize < 4 || wall.handSize > 9 || (wall.handSize > 6 && MahjongTable.discardTop > 39)) && ((b = findSuit(TileGame.players[0].wall.pongTiles, null)) != -1 && MahjongTable.countTilesOfSuit(wall.hand, b) > 0)) {
		backUp = 1;
		suitChoice = b;
	}
	if ((b = MahjongTable.pickSuit(wall.hand, suitChoice, false)) != -1) {
		MahjongTable.clearTiles(PlayerHand.handBuffer);
		for (int i = 0; i < wall.hand.length; i++) {
			if (wall.hand[i] == -1 || wall.hand[i] / 10 != b) {
				continue;
			}
			PlayerHand.handBuffer[tile++] = wall.hand[i];
		}
		tile = PlayerHand.handBuffer[MahjongTable.pickDiscardIndex(PlayerHand.handBuffer)];
	} else {
		int numJ = (MahjongTable.countTilesOfSuit(wall.hand, 3) + MahjongTable.countTilesOfSuit(wall.hand, 4));
		MahjongTable.clearTiles(PlayerHand.handBuffer);
		if (numJ > 0) {
			for (int i = 0, index2 = 0; i < wall.hand.length; i++) {
				if (wall.hand[i] == -1 || (wall.hand[i] / 10 <= 2)) {
					continue;
				}
				PlayerHand.handBuffer[index2++] = wall.hand[i];
			}
			// Try the honour tiles first, otherwise fall back to the chosen suit.
			if ((index = MahjongTable.pickIsolatedTile(PlayerHand.handBuffer, (numJ == wall.handSize + 1 || backUp != 0))) == -1) {
				MahjongTable.clearTiles(PlayerHand.handBuffer);
				// With no chosen suit, the first suit tile in the hand decides it.
				if (suitChoice == -1) {
					for (int i = 0; i < wall.hand.length; i++) {
						if (wall.hand[i] != -1 && wall.hand[i] / 10 < 3) {
							suitChoice = wall.hand[i] / 10;
							break;
						}
					}
				}
				for (int i = 0, index2 = 0; i < wall.hand.length; i++) {
					if (wall.hand[i] == -1 || (wall.hand[i] / 10 != suitChoice)) {
						continue;
					}
					PlayerHand.handBuffer[index2++] = wall.hand[i];
				}
				index = MahjongTable.pickDiscardIndex(PlayerHand.handBuffer);
			}
			tile = PlayerHand.handBuffer[index];
		} else {
			// No honour tiles: pick from the whole hand.
			tile = wall.hand[(index = MahjongTable.pickDiscardIndex(wall.hand))];
		}
	}
	// Maps the chosen tile value back to its first hand index.
	for (selected = 0; selected < wall.hand.length && wall.hand[selected] != tile; selected++) {
	}
	// With a 1% chance, player 0's character 1 or 4 overrides the choice.
	if (TileGame.players[0].character == 1 && MainMIDlet.checkLimit(1, 100)) {
		if ((b = findSuit(TileGame.players[0].wall.pongTiles, null)) != -1) {
			for (int i = 0; i < wall.hand.length && wall.hand[i] != -1; i++) {
				if (wall.hand[i] / 10 == b) {
					selected = i;
					break;
				}
			}
		}
	} else if (TileGame.players[0].character == 4 && MainMIDlet.checkLimit(1, 100)) {
		selected = GameLoop.randomRange(wall.handSize + 1);
	}
}

public final boolean selectMeldTile() {
	int a = 0, b = 0;
	if ((a = findSuit(wall.pongTiles, wall.kongTiles)) == -1) {
		a = MahjongTable.pickSuit(wall.hand, -1, true);
	}
	// Refuses to meld when the hand is short and bit 2 of the win mask is set.
	if (wall.handSize < 7 && (MahjongTable.findWinMask(wall.hand, wall.pongTiles, wall.kongTiles) & 2) != 0) {
		return false;
	}
	// Picks the first candidate row whose first tile is in the preferred suit or is an honour. It
	// stops with -1 at the end marker or when no row matches.
	for (b = 0; b < meldSlots.length; b++) {
		if (meldSlots[b][0] == -1) {
			b = -1;
			break;
		}
		if (wall.hand[meldSlots[b][0]] / 10 == a || (wall.hand[meldSlots[b][0]] / 10 > 2)) {
			break;
		}
	}
	if (b == meldSlots.length) {
		b = -1;
	}
	if (b == -1) {
		return false;
	}
	selected = b;
	return true;
}

// Returns the single suit used by the given tiles, or -1 if there is none or several.
public static final int findSuit(final int[] hand, final int[] pongTiles) {
	int suit = -1;
	for (int i = 0; i < hand.length && hand[i] != -1; i++) {
		if (hand[i] / 10 < 3) {
			if (suit == -1) {
				suit = hand[i] / 10;
			} else if (suit != hand[i] / 10) {
				suit = -2;
			}
		}
	}
	if (suit == -2) {
		suit = -1;
	} else if (pongTiles != null) {
		for (int i = 0; i < pongTiles.length && pongTiles[i] != -1; i++) {
			if (pongTiles[i] / 10 < 3) {
				if (suit == -1) {
					suit = pongTiles[i] / 10;
				} else if (suit != pongTiles[i] / 10) {
					suit = -2;
				}
			}
		}
		if (suit == -2) {
			suit = -1;
		}
	}
	return suit;
}

public final boolean isEnabled(final int i) {
	return true;
}

public final boolean canKong() {
	// A kong is offered only when countKongs finds one and selectMeldTile picks a row.
	if (MahjongTable.countKongs(wall.hand, wall.exposedTiles, wall.pongTiles) > 0) {
		return selectMeldTile();
	}
	return false;
}

}
