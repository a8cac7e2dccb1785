import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules in MahjongTable: scoring, claims, kongs, sorting and the computer seats' discards.
 */
public class MahjongTableTest {

	private static final int[] NONE = {-1, -1, -1, -1};

	// Seat 0 is the current seat and the dealer, the round wind is East, with no flags, tiles or
	// discards.
	@Before
	public void table() {
		GameDriver.reset();
		MahjongTable.clearTiles(MahjongTable.discards);
		MahjongTable.discardTop = -1;
	}

	static int[] hand(int... tiles) {
		int[] hand = new int[14];
		MahjongTable.clearTiles(hand);
		System.arraycopy(tiles, 0, hand, 0, tiles.length);
		return hand;
	}

	@Test
	public void scoreHandTellsWinsFromNonWins() {
		// Four chows and a pair, self-drawn: pinfu 1 plus the self-draw.
		assertEquals(2, MahjongTable.scoreHand(hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 22, 22), 0, NONE, NONE));
		assertEquals(-1, MahjongTable.scoreHand(hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 13, 22, 22), 0, NONE, NONE));
		// A win that only a search from the first tile finds, as it runs up to the last slot.
		assertEquals(1, MahjongTable.scoreHand(hand(4, 5, 6, 6, 6, 7, 7, 7, 12, 13, 14, 14, 15, 16), 0, NONE, NONE));
		// On another seat's discard the discard completes the hand, with no self-draw bonus.
		MahjongTable.discards[++MahjongTable.discardTop] = 12;
		assertEquals(1, MahjongTable.scoreHand(hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 22, 22), 1, NONE, NONE));
		// A seat flag adds 7 to a win.
		MahjongTable.firstTurn[1] = true;
		assertEquals(8, MahjongTable.scoreHand(hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 22, 22), 1, NONE, NONE));
	}

	@Test
	public void thirteenOrphansWins() {
		assertEquals(7, MahjongTable.scoreHand(hand(0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 40, 41, 42, 42), 0, NONE, NONE));
	}

	@Test
	public void aConcealedWindKongScoresLikeAnExposedWindPong() {
		final MahjongTable seat = TileGame.players[0].wall;
		final int[] hand = hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 22, 22);
		System.arraycopy(new int[] {30, 30, 30, 30}, 0, seat.melds, 0, 4);
		assertEquals(3, MahjongTable.scoreHand(hand, 0, NONE, new int[] {34, -1, -1, -1}));
		MahjongTable.clearTiles(seat.melds);
		System.arraycopy(new int[] {30, 30, 30}, 0, seat.exposedTiles, 0, 3);
		assertEquals(3, MahjongTable.scoreHand(hand, 0, new int[] {32, -1, -1, -1}, NONE));
	}

	@Test
	public void claimsTakeAPongFromAnySeatAndAChowOnlyFromTheSeatAfterTheDiscarder() {
		MahjongTable.currentSeat = 1;
		assertTrue(MahjongTable.hasPattern(hand(5, 5, 9), 5, 2, 3));
		assertFalse(MahjongTable.hasPattern(hand(4, 6, 9), 5, 2, 2));
		assertTrue(MahjongTable.hasPattern(hand(4, 6, 9), 5, 1, 2));
		assertFalse(MahjongTable.hasPattern(hand(4, 6, 9), 5, 1, 3));
		assertFalse(MahjongTable.hasPattern(hand(8, 10, 9), 9, 1, 2));
		// countClaims lists the melds the tile makes, a chow only when asked for.
		assertEquals(2, MahjongTable.countClaims(hand(4, 5, 5, 6), 5, true));
		assertArrayEquals(new int[] {0, 3, 1}, java.util.Arrays.copyOf(PlayerHand.meldSlots[0], 3));
		assertArrayEquals(new int[] {1, 2, 2}, java.util.Arrays.copyOf(PlayerHand.meldSlots[1], 3));
		assertEquals(-1, PlayerHand.meldSlots[2][0]);
		assertEquals(1, MahjongTable.countClaims(hand(4, 5, 5, 6), 5, false));
		assertArrayEquals(new int[] {1, 2, 2}, java.util.Arrays.copyOf(PlayerHand.meldSlots[0], 3));
	}

	@Test
	public void countKongsFindsConcealedQuadsAndTilesThatUpgradeAPong() {
		final int[] exposed = new int[16];
		MahjongTable.clearTiles(exposed);
		exposed[0] = exposed[1] = exposed[2] = 7;
		assertEquals(2, MahjongTable.countKongs(hand(3, 3, 3, 3, 7, 12), exposed, new int[] {2, -1, -1, -1}));
		assertArrayEquals(new int[] {0, 1, 2, 3}, PlayerHand.meldSlots[0]);
		assertArrayEquals(new int[] {4, -1, -1, -1}, PlayerHand.meldSlots[1]);
	}

	@Test
	public void sortTilesKeepsEmptySlotsAtTheEnd() {
		final int[] tiles = {5, -1, 42, -1, 0, 13};
		MahjongTable.sortTiles(tiles);
		assertArrayEquals(new int[] {0, 5, 13, 42, -1, -1}, tiles);
	}

	@Test
	public void computerSeatsDiscardAnIsolatedHonourElseFromTheirSmallestSuit() {
		final PlayerHand seat = TileGame.players[1];
		seat.wall.hand = hand(0, 0, 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 8, 33);
		seat.wall.handSize = 13;
		seat.chooseDiscard();
		assertEquals(13, seat.selected);
		seat.wall.hand = hand(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 14, 20, 21, 22);
		seat.chooseDiscard();
		assertEquals(9, seat.selected);
	}

}
