/*
 * Drives the arcade chain around the Level screen under Robolectric. Each test finishes a Game1
 * hand with Game1Test's helpers and builds Level from the intent Game1 started. It then taps,
 * presses back or answers dialogs through Play. Finally it checks the next started intent, the
 * "SolitarioArcade" preferences and the recorded rows. Score, lives and level pass between screens
 * as the ".TotPunti", ".Life" and ".Tipo" extras.
 */
package com.game.solitario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/**
	 * The preferences file where the tests seed and read the best score, the save keys and
	 * ".Salvata".
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SolitarioArcade", Context.MODE_PRIVATE);
	}

	/** Plays Game1 at a level to its end, won or lost, and opens what it hands on to. */
	private static Level afterGame1(int level, int points, int life, boolean win) {
		Intent extras = new Intent().putExtra(".Tipo", level).putExtra(".TotPunti", points).putExtra(".Life", life);
		Game1 g = Game1Test.finish(Game1Test.start(extras, win ? Game1Test.WON_DEAL : Game1Test.LOST_DEAL));
		// Level is built from the very intent Game1 started at its end, so it gets the game's
		// extras.
		return Robolectric.buildActivity(Level.class, Play.next(g)).setup().get();
	}

	private static String text(Level l, int id) {
		return ((TextView) l.findViewById(id)).getText().toString();
	}

	@Test
	public void wonLevelScoresTimesTheLevelAddsALifeAndContinuesToTheNext() {
		// Won at level 3 with 496 points: Level shows the bonus "x3" and stores 1500, which is 500
		// times 3, as the best score. A loss hands on its score unmultiplied, as 10 becomes 14 in
		// the back test.
		Level l = afterGame1(3, 496, 1, true);
		assertEquals(l.getString(R.string.YouWin), text(l, R.id.textwin));
		assertEquals("x3", text(l, R.id.txtbonus));
		assertArrayEquals(new String[] {"1", "3"}, Play.rows(l).get(0));
		assertEquals(1500, prefs().getInt(".MaxPunteggio", 0));
		assertEquals(3, prefs().getInt(".MaxLivello", 0));

		// Set the saved flag by hand to show that Continue clears it.
		prefs().edit().putBoolean(".Salvata", true).commit();
		Play.tap(l, R.id.btncontinue);
		Intent next = Play.next(l);
		assertEquals("level 4 plays Game2", Game2.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra(".Tipo", -1));
		assertEquals(1500, next.getIntExtra(".TotPunti", -1));
		// Winning adds a life: 1 came in, and 2 go on to level 4.
		assertEquals(2, next.getIntExtra(".Life", -1));
		assertFalse(prefs().getBoolean(".Salvata", true));
	}

	@Test
	public void lostLevelCostsALifeAndIsPlayedAgain() {
		// Higher stored bests, so the test shows that a loss does not lower them.
		prefs().edit().putInt(".MaxPunteggio", 5000).putInt(".MaxLivello", 9).commit();
		Level l = afterGame1(2, 10, 2, false);
		assertEquals(l.getString(R.string.YouLose), text(l, R.id.textwin));
		// The loss takes the life at once: 2 came in, and 1 shows.
		assertEquals("1", text(l, R.id.txtvite));
		assertArrayEquals(new String[] {"0", "2"}, Play.rows(l).get(0));
		assertEquals("a lower score keeps the best", 5000, prefs().getInt(".MaxPunteggio", 0));
		assertEquals(9, prefs().getInt(".MaxLivello", 0));

		Play.tap(l, R.id.btncontinue);
		Intent next = Play.next(l);
		assertEquals("level 2 plays Game3", Game3.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(".Tipo", -1));
		assertEquals(1, next.getIntExtra(".Life", -1));
	}

	@Test
	public void saveThenResumeFromTheMenu() {
		// Save stores the next level, not the one won: 1500 points, level 4 and the 2 lives after
		// the bonus life. It then returns to the menu.
		Level l = afterGame1(3, 496, 1, true);
		Play.tap(l, R.id.btnsave);
		assertEquals(MainActivity.class.getName(), Play.next(l).getComponent().getClassName());
		assertEquals(1500, prefs().getInt(".PuntiSave", 0));
		assertEquals(4, prefs().getInt(".TipoSave", 0));
		assertEquals(2, prefs().getInt(".LifeSave", 0));

		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Play.tap(menu, R.id.btnsavedplay);
		Level resumed = Robolectric.buildActivity(Level.class, Play.next(menu)).setup().get();
		assertEquals("1500", text(resumed, R.id.txtpunti));
		assertEquals("4", text(resumed, R.id.txtlivello));
		assertEquals("2", text(resumed, R.id.txtvite));
		// Save is hidden on the resume screen.
		assertEquals(View.INVISIBLE, resumed.findViewById(R.id.btnsave).getVisibility());

		Play.tap(resumed, R.id.btncontinue);
		Intent next = Play.next(resumed);
		assertEquals(Game2.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra(".Tipo", -1));
		assertEquals(1500, next.getIntExtra(".TotPunti", -1));
		assertFalse(prefs().getBoolean(".Salvata", true));
	}

	@Test
	public void backConfirmsExceptOnTheResumeScreen() {
		Level l = afterGame1(2, 10, 2, false);
		Play.back(l);
		// Declining the confirmation leaves Level open and starts nothing.
		Play.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(l.isFinishing());
		assertNull(Play.next(l));
		Play.back(l);
		Play.answer(DialogInterface.BUTTON_POSITIVE);
		Intent menu = Play.next(l);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(2, menu.getIntExtra(".Tipo", -1));
		// Confirming goes to the menu carrying the level, the score after the hand and the already
		// reduced lives.
		assertEquals(14, menu.getIntExtra(".TotPunti", -1));
		assertEquals(1, menu.getIntExtra(".Life", -1));

		// ".Esito" -1 alone opens the resume screen, where back asks nothing and goes straight to
		// the menu.
		Intent resume = new Intent(RuntimeEnvironment.getApplication(), Level.class).putExtra(".Esito", -1);
		Level resumed = Robolectric.buildActivity(Level.class, resume).setup().get();
		Play.back(resumed);
		assertTrue(resumed.isFinishing());
		assertEquals(MainActivity.class.getName(), Play.next(resumed).getComponent().getClassName());
	}

	@Test
	public void wholeArcadeChainFromTheMenu() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Play.tap(menu, R.id.btnplay4);
		Game1 g = Robolectric.buildActivity(Game1.class, Play.next(menu)).setup().get();
		// Replace the shuffled deck's 41 entries with the known won deal before Go, so the dealt
		// hand wins.
		System.arraycopy(Game1Test.WON_DEAL, 0, g.MazzoCarte, 0, 41);
		Play.tap(g, R.id.btngo);
		Play.idle(2000);
		Level l = Robolectric.buildActivity(Level.class, Play.next(Game1Test.finish(g))).setup().get();
		Play.tap(l, R.id.btncontinue);
		Intent next = Play.next(l);
		assertEquals(Game3.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(".Tipo", -1));
		// Level 1 won from 0 points hands 4 points to level 2, which plays Game3.
		assertEquals(4, next.getIntExtra(".TotPunti", -1));
		Game3 level2 = Robolectric.buildActivity(Game3.class, next).setup().get();
		assertEquals(View.VISIBLE, level2.findViewById(R.id.tableRow6).getVisibility());
	}
}
