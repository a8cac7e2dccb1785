/*
 * Plays each job through the running MIDlet by way of GameDriver: every test gets the one shared
 * game with its statics reset, then opens a screen directly or presses keys, and checks TileGame's
 * and MahjongTable's statics, the values written to the record store, and now and then a pixel of
 * the painted frame. The game's state is static and shared by every test, so each test sets up
 * only what it needs after the reset and relies on no order between tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job a player does, through the MIDlet as MicroEmulator runs it.
 */
public class JobsTest {

	/**
	 * The negative codes that handleKey takes for the arrows, select and soft keys; a plain key
	 * such as '1' is passed as its character code.
	 */
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private TileGame game;

	@Before
	public void start() throws Exception {
		// Launches the MIDlet only on the first call and resets the shared statics every time, so
		// each test starts with default settings and four seats at 10000.
		game = GameDriver.start();
	}

	/**
	 * Each key is a handleKey and then a whole frame, so a screen change made in an update or a
	 * paint is visible straight after each press.
	 */
	private static void press(final int... keys) {
		for (int i = 0; i < keys.length; i++) {
			GameDriver.press(keys[i]);
		}
	}

	private static String stored(final String key) {
		// Reopens the record store for each lookup, so the test sees only what a save() has
		// written, not values held in memory.
		return SaveStore.open("Mahjong2").read(key);
	}

	// Seat 0 holds 14 tiles that make no win and leaves North (33) last; no other seat can use it.
	private static void dealQuietHands() {
		GameDriver.deal(0, 1, 3, 5, 7, 11, 13, 15, 17, 21, 23, 25, 27, 30, 33);
		for (int seat = 1; seat < 4; seat++) {
			// Thirteen tiles each, so deal sets handSize 12, the last index; seat 0's fourteen
			// give 13.
			GameDriver.deal(seat, 0, 2, 4, 6, 10, 12, 14, 16, 20, 22, 24, 26, 31);
		}
	}

	// Seat 0's own turn on screen 160, its hand already scored.
	private static void ownTurn() {
		dealQuietHands();
		MahjongTable.currentSeat = 0;
		// With turnChecked false, opening 160 scores the hand first, and a winning hand moves on
		// to 200, as the round test does.
		TileGame.turnChecked = true;
		GameDriver.open(160);
	}

	@Test
	public void startShowsTheLogoThenTheTitleAndAKeyOpensTheMainMenu() {
		assertEquals(20, GameDriver.firstScreen);
		game.showTitle();
		GameDriver.frame();
		assertEquals(20, TileGame.screenId);
		// Moves the entry time 2001 back, so the next frame takes the logo as shown long enough
		// and moves to the title.
		TileGame.screenEnterTime -= 2001;
		GameDriver.frame();
		assertEquals(30, TileGame.screenId);
		press('1');
		assertEquals(40, TileGame.screenId);
	}

	@Test
	public void mainMenuMovesThroughItsItemsAndExitEndsTheMidlet() throws Exception {
		GameDriver.menu();
		// With no round and no saved game the menu shows items 2 to 7, from New game to Exit.
		assertEquals(2, TileGame.cursor);
		press(RIGHT);
		assertEquals(3, TileGame.cursor);
		// Trace: 3 goes to 2, then LEFT from 2 wraps to 7, the last item.
		press(LEFT, LEFT);
		assertEquals(7, TileGame.cursor);
		assertEquals(MainMIDlet.getString(7), MainMIDlet.getString(TileGame.menuTextIds[TileGame.cursor]));
		press(RIGHT);
		assertEquals(2, TileGame.cursor);
		// LEFT from 2 wraps to 7, Exit; the loop then polls up to 100 times, 20 ms apart, for the
		// MIDlet's context to go.
		press(LEFT, SELECT);
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(MainMIDlet.app) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(MIDletBridge.getMIDletContext(MainMIDlet.app));
	}

	@Test
	public void settingsChangeAndOutliveARestart() {
		GameDriver.menu();
		// Item 3 opens screen 50; the first SELECT there turns sound off.
		press(RIGHT, SELECT);
		assertEquals(50, TileGame.screenId);
		press(SELECT);
		assertFalse(Clock.isEnabled());
		// Each RIGHT, SELECT moves to the next setting and changes it: help off, difficulty 0 to
		// 1, minimum fan 1 to 2, each written to the store at once.
		press(RIGHT, SELECT, RIGHT, SELECT, RIGHT, SELECT);
		assertFalse(MainMIDlet.helpEnabled);
		assertEquals(1, TileGame.difficulty);
		assertEquals(2, TileGame.minFan);
		assertEquals("false", stored("HLP"));
		assertEquals("1", stored("DIF"));
		assertEquals("2", stored("FAN"));
		GameDriver.reset();
		// A new MainMIDlet reads the settings back from the store after the reset cleared them.
		new MainMIDlet();
		assertFalse(MainMIDlet.helpEnabled);
		assertEquals(1, TileGame.difficulty);
		assertEquals(2, TileGame.minFan);
		// One item further along leads back to the main menu.
		press(RIGHT, SELECT);
		assertEquals(40, TileGame.screenId);
	}

	@Test
	public void soundStartsItsPlayersOnlyWhileOn() {
		// Freeing both players lets the test see whether a screen creates them anew.
		Clock.release(0);
		Clock.release(3);
		GameDriver.open(30);
		assertNotNull(Clock.players[0]);
		GameDriver.menu();
		press(RIGHT, SELECT);
		assertNotNull(Clock.players[3]);
		// Turning sound off on screen 50, then a selection, starts nothing.
		press(SELECT);
		// Freed again, so a player 3 after the next selection would mean sound was started while
		// off.
		Clock.release(3);
		press(RIGHT, SELECT);
		assertNull(Clock.players[3]);
		Clock.release(0);
		GameDriver.open(30);
		assertNull(Clock.players[0]);
	}

	@Test
	public void anEndedGameEntersSeatZerosMoneyInItsDifficultysHighScores() {
		TileGame.difficulty = 1;
		// Difficulty 1 owns slots 3 to 5, three per difficulty, as slots 6 to 8 belong to
		// difficulty 2 in TileGameTest.
		TileGame.highScores[3] = 500;
		TileGame.highScores[4] = 300;
		TileGame.highScores[5] = 100;
		TileGame.players[0].score = 400;
		MahjongTable.dealerSeat = 3;
		// Dealer 3 and wind 3 make this round's end move the wind to 4, which ends the game at
		// 330.
		MahjongTable.roundWind = 3;
		GameDriver.open(230);
		press(SELECT);
		assertEquals(330, TileGame.screenId);
		assertEquals(500, TileGame.highScores[3]);
		// 400 lands between 500 and 300, pushing 300 down one slot and dropping 100.
		assertEquals(400, TileGame.highScores[4]);
		assertEquals(300, TileGame.highScores[5]);
		// Each slot is saved under "SC" and its index.
		assertEquals("400", stored("SC4"));
		assertEquals("300", stored("SC5"));
		press(SELECT);
		assertEquals(40, TileGame.screenId);
		// Item 4 opens screen 60, and the last RIGHT leaves its cursor at 1.
		press(RIGHT, RIGHT, SELECT, RIGHT);
		assertEquals(60, TileGame.screenId);
		assertEquals(1, TileGame.cursor);
	}

	@Test
	public void helpAndAboutOpenAndGoBack() {
		GameDriver.menu();
		// Item 5 opens 70 and item 6 opens 80; the right soft key goes back from both.
		press(RIGHT, RIGHT, RIGHT, SELECT);
		assertEquals(70, TileGame.screenId);
		press(RIGHT_SOFT);
		assertEquals(40, TileGame.screenId);
		press(RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
		assertEquals(80, TileGame.screenId);
		press(RIGHT_SOFT);
		assertEquals(40, TileGame.screenId);
		// A word wider than a line stands on a line of its own, first in the text or not.
		MainMIDlet.splitWords("Tilesandmoretiles a Tilesandmoretiles", -1, 40);
		assertArrayEquals(new String[] {"Tilesandmoretiles", "a", "Tilesandmoretiles"}, MainMIDlet.words);
	}

	@Test
	public void aNewGameShowsTheIntroThenThePlayerChoiceSetsTheMoneyAndSaves() {
		GameDriver.menu();
		// New game leads to 310 first, and any key there to the player choice, 100.
		press(SELECT);
		assertEquals(310, TileGame.screenId);
		press('1');
		assertEquals(100, TileGame.screenId);
		// Choice 3 gives seat 0 20000 while the others keep 10000, and saves the game at once.
		press(RIGHT, RIGHT, RIGHT, SELECT);
		assertEquals(110, TileGame.screenId);
		assertEquals(20000, TileGame.players[0].score);
		assertEquals(10000, TileGame.players[3].score);
		assertEquals("true", stored("CON"));
		assertEquals("3", stored("PLY"));
		assertEquals("20000", stored("MO0"));
		// Seat 0's money for each choice, indexed by how many RIGHTs move from the first choice.
		final int[] money = {10000, 6666, 6666, 20000, 10000, 5000};
		for (int choice = 0; choice < 6; choice++) {
			GameDriver.open(100);
			for (int i = 0; i < choice; i++) {
				press(RIGHT);
			}
			press(SELECT);
			assertEquals(money[choice], TileGame.players[0].score);
		}
	}

	@Test
	public void theShopSellsATileForItsAdjustedPriceAndRefusesWithTooLittleMoney() {
		TileGame.hasSave = true;
		// Character 3 changes prices: tile 1 costs 10500 below, so 20000 leaves 9500.
		TileGame.players[0].character = 3;
		TileGame.players[0].score = 20000;
		GameDriver.open(110);
		press(RIGHT, SELECT);
		assertEquals(140, TileGame.screenId);
		// Selecting that tile shows notice 69 on screen 145 in place of buying.
		press(LEFT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(145, TileGame.screenId);
		assertEquals(MainMIDlet.getString(69), TileGame.notice);
		// The notice panel's fill, right of its one line of text.
		assertEquals(16050076, GameDriver.pixel(150, 42));
		// The chosen tile leads to 360, and the left soft key confirms the purchase.
		press(UP, SELECT);
		assertEquals(360, TileGame.screenId);
		press(LEFT_SOFT);
		GameDriver.until(140);
		assertEquals(20000 - 10500, TileGame.players[0].score);
		assertEquals(1, TileGame.tileCounts[1]);
		// Each tile's count is saved under "TL" and its index.
		assertEquals("1", stored("TL1"));
	}

	@Test
	public void aRoundDealsDiscardsAndSettlesAWin() {
		// From 280 the right soft key deals, and the frames run until seat 0's turn on 160.
		GameDriver.open(280);
		press(RIGHT_SOFT);
		GameDriver.until(160);
		// Seat 0, the dealer, holds fourteen tiles, so handSize is 13; the others hold thirteen.
		assertEquals(13, TileGame.players[0].wall.handSize);
		for (int seat = 1; seat < 4; seat++) {
			assertEquals(12, TileGame.players[seat].wall.handSize);
		}
		dealQuietHands();
		GameDriver.frame();
		GameDriver.frame();
		// Discards the selected tile, North, the last after sorting; discardTop points at the
		// newest discard.
		press(SELECT);
		assertEquals(33, MahjongTable.discards[MahjongTable.discardTop]);
		assertEquals(12, TileGame.players[0].wall.handSize);
		GameDriver.until(160);
		// No seat claims North, so the turn passes on to seat 1.
		assertEquals(1, MahjongTable.currentSeat);
		// Seat 0 draws a winning hand, declares it, and the settlement moves money.
		MahjongTable.currentSeat = 0;
		GameDriver.deal(0, 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 41, 41);
		TileGame.turnChecked = false;
		GameDriver.open(160);
		assertEquals(200, TileGame.screenId);
		// UP declares the win shown on 200, and frames run to the settlement, 300.
		press(UP);
		GameDriver.until(300);
		int sum = 0;
		for (int seat = 0; seat < 4; seat++) {
			sum += TileGame.players[seat].roundGain;
			assertEquals(10000 + TileGame.players[seat].roundGain, TileGame.players[seat].score);
		}
		// The gains sum to zero, so the winner's money comes only from the other seats.
		assertEquals(0, sum);
		assertTrue(TileGame.players[0].roundGain > 0);
		// The left seat's pong made a kong shows its fourth tile, and that tile's edge, over the three.
		final MahjongTable left = TileGame.players[3].wall;
		// Seat 3 is the left seat; its hand is emptied so that only the pong and the fourth tile
		// are drawn.
		GameDriver.deal(3);
		MahjongTable.clearTiles(left.kongTiles);
		MahjongTable.clearTiles(left.pongTiles);
		left.pongTiles[0] = 4;
		System.arraycopy(new int[] {4, 4, 4, 4}, 0, left.exposedTiles, 0, 4);
		GameDriver.frame();
		assertEquals(0x5A8CC8, GameDriver.pixel(6, 65));
	}

	@Test
	public void tilesInPlayTakeEffectAndAreUsedUp() {
		// Before a round, from 280: double payouts.
		TileGame.tileCounts[6] = 1;
		GameDriver.open(280);
		press(DOWN, DOWN, SELECT);
		assertEquals(90, TileGame.screenId);
		press(LEFT_SOFT);
		assertEquals(150, TileGame.screenId);
		assertTrue(TileGame.tileInPlay[6]);
		assertEquals(0, TileGame.tileCounts[6]);
		// Seat 0 wins on its own draw with 1 fan: a unit of 1, 500 from each of three seats makes
		// 1500, doubled by tile 6 to 3000.
		TileGame.claimSeat = 0;
		TileGame.lastHandValue = 1;
		GameDriver.open(300);
		assertEquals(3000, TileGame.players[0].roundGain);
		// In seat 0's turn, from the in-game menu and 240: an extra turn.
		TileGame.tileCounts[3] = 1;
		ownTurn();
		// The in-game menu leads to the tile grid, 240; DOWN, SELECT picks tile 3 and the left
		// soft key confirms it.
		press(RIGHT_SOFT, SELECT);
		assertEquals(240, TileGame.screenId);
		press(DOWN, SELECT, LEFT_SOFT);
		assertEquals(160, TileGame.screenId);
		assertEquals(0, TileGame.tileCounts[3]);
		press(SELECT);
		GameDriver.until(160);
		// Seat 0 keeps the turn after discarding, and tile 3's effect is then spent.
		assertEquals(0, MahjongTable.currentSeat);
		assertFalse(TileGame.tileInPlay[3]);
		// A tile used where it doesn't belong shows its notice.
		TileGame.tileCounts[0] = 1;
		TileGame.tileCounts[1] = 1;
		// Tile 0 picked during a turn shows notice 66; tile 1 picked from 280 shows 67 and is not
		// used up.
		GameDriver.open(240);
		press(SELECT);
		assertEquals(MainMIDlet.getString(66), TileGame.notice);
		GameDriver.open(280);
		press(RIGHT, SELECT);
		assertEquals(MainMIDlet.getString(67), TileGame.notice);
		assertEquals(1, TileGame.tileCounts[1]);
		// Tile 4 in play: a drawn tile short of the minimum fan goes back to the wall for one that
		// reaches it.
		TileGame.tileInPlay[4] = true;
		GameDriver.deal(0, 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 41);
		// Seat 3 is on turn, so opening 260 has seat 0 draw from the wall's head.
		MahjongTable.currentSeat = 3;
		MahjongTable.wallHead = 0;
		MahjongTable.wallTail = 135;
		MahjongTable.wall[0] = 5;
		MahjongTable.wall[1] = 41;
		GameDriver.open(260);
		assertEquals(41, TileGame.players[0].wall.hand[13]);
		// The short tile 5 went back into slot 1, where 41 was, and 41 filled the hand's
		// fourteenth slot.
		assertEquals(5, MahjongTable.wall[1]);
	}

	@Test
	public void betweenRoundsTheDealerAndWindMoveOnAndTheGameEnds() {
		GameDriver.open(230);
		press(SELECT);
		// The dealer moves on one seat, the wind stays, and the next round starts at 90.
		assertEquals(1, MahjongTable.dealerSeat);
		assertEquals(0, MahjongTable.roundWind);
		assertEquals(90, TileGame.screenId);
		// The dealer coming round to seat 0 moves the wind; a broke opponent is refilled.
		MahjongTable.dealerSeat = 3;
		TileGame.players[2].score = -1;
		GameDriver.open(230);
		press(SELECT);
		// Dealer 3 wraps to 0, which moves the wind from 0 to 1; screen 350 shows the tile
		// granted.
		assertEquals(0, MahjongTable.dealerSeat);
		assertEquals(1, MahjongTable.roundWind);
		assertEquals(350, TileGame.screenId);
		// Seat 2 below zero is refilled to 40000.
		assertEquals(40000, TileGame.players[2].score);
		int granted = 0;
		for (int i = 0; i < 9; i++) {
			granted += TileGame.tileCounts[i];
		}
		assertEquals(1, granted);
		// Exactly one tile is granted, never tile 2, 4 or 5.
		assertEquals(0, TileGame.tileCounts[2] + TileGame.tileCounts[4] + TileGame.tileCounts[5]);
		press(SELECT);
		assertEquals(90, TileGame.screenId);
		// The game ends at wind 4, at a million, or below zero.
		MahjongTable.dealerSeat = 3;
		MahjongTable.roundWind = 3;
		GameDriver.open(230);
		press(SELECT);
		assertEquals(330, TileGame.screenId);
		TileGame.players[0].score = 1000000;
		GameDriver.open(230);
		press(SELECT);
		assertEquals(330, TileGame.screenId);
		// A million ends the game as won, below zero as lost.
		assertTrue(TileGame.won);
		TileGame.players[0].score = -1;
		MahjongTable.roundWind = 0;
		GameDriver.open(230);
		press(SELECT);
		assertEquals(330, TileGame.screenId);
		assertFalse(TileGame.won);
	}

	@Test
	public void aLeftGameResumesFromBothMenusAndASavedGameLoadsAfterARestart() {
		ownTurn();
		press(LEFT);
		// LEFT moves the hand's cursor to 12, which must survive both menus.
		assertEquals(12, TileGame.cursor);
		// The in-game menu's second item resumes the turn.
		press(RIGHT_SOFT, RIGHT, SELECT);
		assertEquals(160, TileGame.screenId);
		assertEquals(12, TileGame.cursor);
		TileGame.roundInProgress = true;
		// With a round in progress the main menu opens on item 0, which resumes the round.
		press(LEFT_SOFT);
		assertEquals(40, TileGame.screenId);
		assertEquals(0, TileGame.cursor);
		press(SELECT);
		assertEquals(160, TileGame.screenId);
		assertEquals(12, TileGame.cursor);
		// A saved game, then a restart: main menu item 1 leads on with it.
		TileGame.hasSave = true;
		TileGame.players[0].score = 12345;
		MahjongTable.dealerSeat = 2;
		MahjongTable.roundWind = 1;
		TileGame.tileCounts[7] = 2;
		game.saveProgress();
		GameDriver.reset();
		new MainMIDlet();
		// Screen 30 rather than 0, so opening the menu reads the saved game, which puts the cursor
		// on item 1.
		TileGame.screenId = 30;
		GameDriver.open(40);
		assertEquals(1, TileGame.cursor);
		press(SELECT);
		assertEquals(110, TileGame.screenId);
		assertEquals(12345, TileGame.players[0].score);
		assertEquals(2, MahjongTable.dealerSeat);
		assertEquals(1, MahjongTable.roundWind);
		assertEquals(2, TileGame.tileCounts[7]);
	}

}
