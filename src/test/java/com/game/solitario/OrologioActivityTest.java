package com.game.solitario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrologioActivityTest {

	/**
	 * The clock holds two cards of each rank 0-5. Each odd (face-up) draw from 13 to 35 is a third
	 * or fourth card of one of those ranks; every other draw is of rank 6-9 and matches nothing.
	 */
	private static final int[] CLOCK = new int[41];
	static {
		for (int r = 0; r < 6; r++) {
			CLOCK[2 * r] = 4 * r;
			CLOCK[2 * r + 1] = 4 * r + 1;
			CLOCK[13 + 4 * r] = 4 * r + 2;
			CLOCK[15 + 4 * r] = 4 * r + 3;
		}
		for (int n = 12, high = 24; n < 40; n++) {
			if (n % 2 == 0 || n > 35) {
				CLOCK[n] = high++;
			}
		}
	}

	private static boolean fourOfARank(int[] deck) {
		int[] count = new int[10];
		for (int p = 0; p < 12; p++) {
			if (++count[deck[p] / 4] == 4) {
				return true;
			}
		}
		return false;
	}

	private ActivityController<OrologioActivity> screen;

	/** Opens the clock on a shuffle that has (or has not) four of a rank, then deals deal over it. */
	private OrologioActivity start(Intent extras, boolean fourOfARank, int[] deal) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), OrologioActivity.class);
		OrologioActivity o;
		do {
			screen = Robolectric.buildActivity(OrologioActivity.class, i).setup();
			o = screen.get();
		} while (fourOfARank(o.MazzoCarte) != fourOfARank);
		if (deal != null) {
			System.arraycopy(deal, 0, o.MazzoCarte, 0, 41);
		}
		Play.tap(o, R.id.btngo);
		Play.idle(1500);
		return o;
	}

	private static ImageView clock(OrologioActivity o, int place) {
		return (ImageView) o.findViewById(o.getResources().getIdentifier("imgmazzo" + place, "id", o.getPackageName()));
	}

	private static void draw(OrologioActivity o) {
		Play.tap(o, R.id.imgCarta);
		Play.idle(400);
	}

	/** Touches a clock card at the centre of where it is drawn, rotated and shifted. */
	private static void touchClock(OrologioActivity o, int place) {
		View card = clock(o, place);
		Rect drawn = new Rect();
		card.getHitRect(drawn);
		int[] parent = new int[2];
		((View) card.getParent()).getLocationOnScreen(parent);
		Play.touch(o, MotionEvent.ACTION_DOWN, parent[0] + drawn.centerX(), parent[1] + drawn.centerY());
		Play.touch(o, MotionEvent.ACTION_UP, parent[0] + drawn.centerX(), parent[1] + drawn.centerY());
		Play.idle(0);
	}

	private static String points(OrologioActivity o) {
		return ((TextView) o.findViewById(R.id.txtpunti)).getText().toString();
	}

	@Test
	public void drawsAlternateFaceDownAndUpAndAnUnmatchedLastCardLoses() {
		OrologioActivity o = start(null, false, CLOCK);
		for (int p = 0; p < 12; p++) {
			assertEquals(o.image[CLOCK[p]], Play.drawable(clock(o, p)));
		}
		assertEquals(View.INVISIBLE, o.findViewById(R.id.imgcoperta).getVisibility());
		for (int n = 12; n < 40; n++) {
			draw(o);
			assertEquals(View.VISIBLE, o.findViewById(R.id.imgcoperta).getVisibility());
			assertEquals(R.drawable.carta, Play.drawable((ImageView) o.findViewById(R.id.imgcoperta)));
			int lastFaceUp = n % 2 == 1 ? n : n - 1;
			int shown = lastFaceUp < 12 ? R.drawable.traspa : o.image[CLOCK[lastFaceUp]];
			assertEquals(shown, Play.drawable((ImageView) o.findViewById(R.id.imgscoperta)));
		}
		assertEquals(View.INVISIBLE, o.findViewById(R.id.imgCarta).getVisibility());
		// The flight to the pile runs frame by frame during the tap, so the 5 s count from within it.
		Play.idle(4000);
		assertNull(Play.next(o));
		Play.idle(1000);
		assertEquals("HAI PERSO", ShadowToast.getTextOfLatestToast());
		assertTrue(Play.next(o).getBooleanExtra(".GameOver", false));
	}

	@Test
	public void coveringAllTwelveWins() {
		OrologioActivity o = start(null, false, CLOCK);
		draw(o);
		draw(o); // card 2: rank 0
		touchClock(o, 2); // rank 1: no match
		assertTrue(o.StatoMazzo[2]);
		assertEquals("0", points(o));

		for (int k = 0; k < 12; k++) {
			if (k > 0) {
				draw(o);
				draw(o);
			}
			int rank = CLOCK[13 + 2 * k] / 4;
			int place = o.StatoMazzo[2 * rank] ? 2 * rank : 2 * rank + 1;
			touchClock(o, place);
			assertFalse(o.StatoMazzo[place]);
		}
		assertEquals("HAI VINTO", ShadowToast.getTextOfLatestToast());
		Intent menu = Play.next(o);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(60, menu.getIntExtra(".TotPunti", -1));
	}

	@Test
	public void fourOfARankOnTheClockWinsAtOnce() {
		OrologioActivity o = start(new Intent().putExtra(".Tipo", 3).putExtra(".TotPunti", 200), true, null);
		assertEquals(View.VISIBLE, o.findViewById(R.id.flashFrameLay).getVisibility());
		Play.tap(o, R.id.btnOk);
		Intent level = Play.next(o);
		assertEquals(Level.class.getName(), level.getComponent().getClassName());
		assertEquals(1, level.getIntExtra(".Esito", -1));
		assertEquals(60, level.getIntExtra(".TotPunti", -1));

		OrologioActivity plain = start(null, false, null);
		assertEquals(View.GONE, plain.findViewById(R.id.flashFrameLay).getVisibility());
	}

	@Test
	public void onlyAFaceUpDrawIsHintedOrCovered() {
		OrologioActivity undealt = Robolectric.buildActivity(OrologioActivity.class).setup().get();
		Play.menu(undealt, 2); // no card drawn yet: nothing to hint at

		int[] deal = CLOCK.clone();
		deal[12] = CLOCK[15]; // the first draw, face down, is a 0 like places 0 and 1
		deal[15] = CLOCK[12];
		OrologioActivity o = start(null, false, deal);
		touchClock(o, 11); // the last card dealt to the clock is no draw
		assertTrue(o.StatoMazzo[11]);
		draw(o); // face down: no hint, no cover
		Play.menu(o, 2);
		for (int p = 0; p < 12; p++) {
			assertNull(clock(o, p).getColorFilter());
		}
		touchClock(o, 0);
		assertTrue(o.StatoMazzo[0]);
		assertEquals("0", points(o));
		draw(o); // card 2, face up, matches the rank-0 cards at places 0 and 1
		Play.menu(o, 2);
		assertNotNull(clock(o, 0).getColorFilter());
		assertNull(clock(o, 1).getColorFilter());
		Play.idle(1000);
		assertNull(clock(o, 0).getColorFilter());
	}

	@Test
	public void levelLossWithLivesLeftGoesToLevel() {
		OrologioActivity o = start(new Intent().putExtra(".Tipo", 3).putExtra(".Life", 2), false, CLOCK);
		for (int n = 12; n < 40; n++) {
			draw(o);
		}
		Play.idle(5000);
		Intent level = Play.next(o);
		assertEquals(Level.class.getName(), level.getComponent().getClassName());
		assertEquals(0, level.getIntExtra(".Esito", -1));
	}

	@Test
	public void quitIsRecordedForGameThree() {
		OrologioActivity o = start(null, false, CLOCK);
		for (int n = 12; n < 40; n++) {
			draw(o);
		}
		Play.quit(o); // before the lost hand's 5 s are up
		assertEquals(MainActivity.class.getName(), Play.next(o).getComponent().getClassName());
		assertArrayEquals(new String[] {"-1", "3"}, Play.rows(o).get(0));
		screen.pause().stop().destroy();
		Play.idle(5000);
		assertNull("the quit game does not end again", Play.next(o));
	}
}
