/*
 * Checks the menu screen: which activity each button starts and with what arcade extras, and when
 * the resume button shows. It also checks the game-over toast, the single banner after returning
 * from Help, and the Help text. Each case builds a fresh MainActivity, acts through Play and reads
 * the intent it started next.
 */
package com.game.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A new menu for each press, so the intent read back can only be the one this button started.
	 */
	private Intent press(int button) {
		MainActivity m = menu();
		Play.tap(m, button);
		return Play.next(m);
	}

	@Test
	public void launcherIsTheMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.game.solitario");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity m = menu();
		assertEquals(m.getString(R.string.game_1), ((TextView) m.findViewById(R.id.btnplay1)).getText().toString());
	}

	@Test
	public void eachButtonOpensItsScreen() {
		// Pairs of button id and expected screen; btnplay2 opens Game3 and btnplay3 opens Game2.
		Object[][] buttons = {{R.id.btnplay1, Game1.class}, {R.id.btnplay2, Game3.class},
				{R.id.btnplay3, Game2.class}, {R.id.btnplayOro, OrologioActivity.class},
				{R.id.btnset1, Impo.class}, {R.id.btnset2, Statistiche.class}, {R.id.btnset3, Help.class}};
		for (Object[] b : buttons) {
			Intent started = press((Integer) b[0]);
			assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
			// Free play passes no level, so the default 0 reads back; only the arcade button sets
			// level 1 and a score of 0.
			assertEquals("free play", 0, started.getIntExtra(".Tipo", 0));
		}
		Intent arcade = press(R.id.btnplay4);
		assertEquals(Game1.class.getName(), arcade.getComponent().getClassName());
		assertEquals(1, arcade.getIntExtra(".Tipo", 0));
		assertEquals(0, arcade.getIntExtra(".TotPunti", -1));
	}

	@Test
	public void resumeShowsOnlyWithASavedGame() {
		// With no ".Salvata" stored, the resume button is GONE and takes no space.
		assertEquals(View.GONE, menu().findViewById(R.id.btnsavedplay).getVisibility());

		RuntimeEnvironment.getApplication().getSharedPreferences("SolitarioArcade", Context.MODE_PRIVATE)
				.edit().putBoolean(".Salvata", true).commit();
		MainActivity m = menu();
		assertEquals(View.VISIBLE, m.findViewById(R.id.btnsavedplay).getVisibility());
		Play.tap(m, R.id.btnsavedplay);
		Intent resume = Play.next(m);
		assertEquals(Level.class.getName(), resume.getComponent().getClassName());
		// -1 in ".Esito" marks a resume, unlike a level won (1) or lost (0).
		assertEquals(-1, resume.getIntExtra(".Esito", 0));
	}

	@Test
	public void gameOverTellsThePoints() {
		Intent over = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(".GameOver", true).putExtra(".TotPunti", 37);
		Robolectric.buildActivity(MainActivity.class, over).setup();
		// A game-over launch shows a toast containing the 37 points passed in; the plain launch
		// after the reset shows none.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("37"));

		ShadowToast.reset();
		menu();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aGameBackFromHelpKeepsOneBanner() {
		Object[][] games = {{Game1.class, R.id.tableRow6}, {Game2.class, R.id.tableRowAd}, {Game3.class, R.id.tableRow5bis}};
		for (Object[] game : games) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) game[0]).setup();
			Play.menu(screen.get(), 3);
			assertEquals(Help.class.getName(), Play.next(screen.get()).getComponent().getClassName());
			// Leave for Help and come back through the full stop and restart callbacks. The banner
			// row must still hold one child, so returning adds no second banner.
			screen.pause().stop().restart().start().resume();
			assertEquals(1, ((ViewGroup) screen.get().findViewById((Integer) game[1])).getChildCount());
		}
	}

	@Test
	public void helpShowsTheFourGamesInstructions() {
		Activity help = Robolectric.buildActivity(Help.class).setup().get();
		String text = allText(help.findViewById(android.R.id.content));
		for (int s : new int[] {R.string.helpgame_1, R.string.helpgame_2, R.string.helpgame_3, R.string.helpgame_orol}) {
			assertTrue(text.contains(help.getString(s)));
		}
	}

	/**
	 * Gathers the text of every TextView under v depth-first, one per line. A TextView's own
	 * children are not searched, and views that are neither add nothing.
	 */
	private static String allText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(allText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
