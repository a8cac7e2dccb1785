/*
 * Checks TileGame's rules on the shared game that GameDriver starts: each test sets the statics it
 * needs, then opens a screen with changeScreen or GameDriver.open and reads the results back from
 * the seats, the high score table and the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules in TileGame: payouts, high scores, prices and the tile grid's cursor.
 */
public class TileGameTest {

	private TileGame game;

	@Before
	public void start() throws Exception {
		game = GameDriver.start();
	}

	/**
	 * Copies each seat's roundGain into an array that assertArrayEquals can compare.
	 */
	private static int[] roundGains() {
		final int[] roundGains = new int[4];
		for (int i = 0; i < 4; i++) {
			roundGains[i] = TileGame.players[i].roundGain;
		}
		return roundGains;
	}

	@Test
	public void payoutsFollowTheFanAndWhoPays() {
		// Self-drawn with 3 fan: a unit of 4, each other seat pays 2000.
		TileGame.claimSeat = 2;
		MahjongTable.currentSeat = 2;
		TileGame.lastHandValue = 3;
		GameDriver.open(300);
		// The unit 4 is 2 to the power fan minus 1; each loser pays 500 per unit, 2000, and the
		// winner gets 3 × 2000 = 6000.
		assertArrayEquals(new int[] {-2000, -2000, 6000, -2000}, roundGains());
		assertEquals(16000, TileGame.players[2].score);
		// On seat 1's discard with 5 fan, which counts as 4: only the discarder pays.
		MahjongTable.currentSeat = 1;
		MahjongTable.discardTop = 0;
		MahjongTable.discards[0] = 5;
		TileGame.lastHandValue = 5;
		GameDriver.open(300);
		// On a discard the discarder alone pays 1000 per unit: unit 8 gives 8000.
		assertArrayEquals(new int[] {0, -8000, 8000, 0}, roundGains());
		// Above 7 fan the unit stops at 64.
		TileGame.lastHandValue = 9;
		GameDriver.open(300);
		assertArrayEquals(new int[] {0, -64000, 64000, 0}, roundGains());
	}

	@Test
	public void highScoresKeepTheirOrderAndOnlyAHigherScoreEnters() {
		// Difficulty 2 owns slots 6 to 8.
		TileGame.difficulty = 2;
		final int[] before = {500, 300, 100};
		System.arraycopy(before, 0, TileGame.highScores, 6, 3);
		// 100 only equals the lowest entry, so the table stays unchanged.
		TileGame.players[0].score = 100;
		game.changeScreen(330);
		assertArrayEquals(before, java.util.Arrays.copyOfRange(TileGame.highScores, 6, 9));
		TileGame.players[0].score = 600;
		game.changeScreen(330);
		assertArrayEquals(new int[] {600, 500, 300}, java.util.Arrays.copyOfRange(TileGame.highScores, 6, 9));
		assertEquals("600", MainMIDlet.store.read("SC6"));
	}

	@Test
	public void pricesFollowThePlayerChosen() {
		TileGame.players[0].character = 3;
		// Character 1 pays 99999 for tile 5; character 3 pays 4999 more and character 5 pays 5000
		// less.
		assertEquals(104998, game.getPrice(5));
		TileGame.players[0].character = 5;
		assertEquals(94999, game.getPrice(5));
		TileGame.players[0].character = 1;
		assertEquals(99999, game.getPrice(5));
	}

	@Test
	public void theTileGridCursorWrapsOnThreeByThree() {
		GameDriver.open(240);
		// Each row is the cursor before, the key code and the cursor after: UP and DOWN wrap
		// within a column, while LEFT and RIGHT step through all nine and wrap from 8 to 0.
		final int[][] moves = {{1, -1, 7}, {7, -2, 1}, {0, -3, 8}, {8, -4, 0}, {4, -4, 5}};
		for (int i = 0; i < moves.length; i++) {
			TileGame.cursor = moves[i][0];
			GameDriver.press(moves[i][1]);
			assertEquals(moves[i][2], TileGame.cursor);
		}
	}

}
