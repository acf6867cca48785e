/*
 * Drives Game1 under Robolectric with real drags, swapping in a known deck order where a test
 * needs one. Cards are 0-39 with rank card/4. Each group k owns MazzoCarte places 4k..4k+3, and
 * group 9, the pile's group, owns places 36-39. A drag moves the pile card,
 * MazzoCarte[statogruppo[9] + 35], onto a group's view; a drop on the card's own group puts it in
 * that group's next place, brings that place's card to the pile and scores one point. The fourth 0
 * ends the game, which then opens MainActivity with .GameOver or, in the arcade, Level with
 * .Esito.
 */
package com.game.solitario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Game1Test {

	/** Groups 0-8 hold ranks 1-9 in order and the pile's group holds the four 0s. */
	static final int[] WON_DEAL = new int[41];
	/** Every group holds the next rank up's cards, so the fourth 0 comes before any group fills. */
	static final int[] LOST_DEAL = new int[41];
	static {
		// In WON_DEAL place c holds card c+4, so places 0-3 get the 1s (cards 4-7) and places
		// 32-35 the 9s (cards 36-39). LOST_DEAL shifts one rank: place 0 gets (0+4)%36+4 = 8, a 2,
		// and places 32-35 wrap round to the 1s.
		for (int c = 0; c < 36; c++) {
			WON_DEAL[c] = c + 4;
			LOST_DEAL[c] = (c + 4) % 36 + 4;
		}
		// The four 0s fill the pile's places 36-39 in both deals, so they reach the pile one drop
		// at a time.
		for (int c = 36; c < 40; c++) {
			WON_DEAL[c] = c - 36;
			LOST_DEAL[c] = c - 36;
		}
	}

	/**
	 * MazzoCarte is overwritten after setup but before btngo, so the deal uses the given order. A
	 * null deal keeps the deck Game1 built itself.
	 */
	static Game1 start(Intent extras, int[] deal) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), Game1.class);
		Game1 g = Robolectric.buildActivity(Game1.class, i).setup().get();
		if (deal != null) {
			System.arraycopy(deal, 0, g.MazzoCarte, 0, 41);
		}
		Play.tap(g, R.id.btngo);
		Play.idle(2000);
		return g;
	}

	private static Intent level(int life) {
		return new Intent().putExtra(".Tipo", 1).putExtra(".TotPunti", 10).putExtra(".Life", life);
	}

	/** The view of a group's last dealt card: group g's cards are imgCarta 4g-3 .. 4g, group 0's 37-40. */
	private static ImageView top(Game1 g, int group) {
		int n = group == 0 ? 40 : 4 * group;
		return (ImageView) g.findViewById(g.getResources().getIdentifier("imgCarta" + n, "id", g.getPackageName()));
	}

	private static int[] pileCentre(Game1 g) {
		View pile = g.findViewById(R.id.imgmazzo9);
		int[] at = Play.drawnAt(pile);
		// The pile image is drawn offset by its view's padding, so the drag starts at the card's
		// centre: drawn corner plus padding plus half a card.
		return new int[] {at[0] + pile.getPaddingLeft() + g.larghimg / 2, at[1] + pile.getPaddingTop() + g.altimg / 2};
	}

	/** Drags the pile's card onto the place where group is drawn. */
	private static void dropOn(Game1 g, int group) {
		int[] from = pileCentre(g);
		int[] to = Play.drawnAt(top(g, group));
		Play.drag(g, from[0], from[1], to[0] + g.larghimg / 2, to[1] + g.altimg / 2);
	}

	private static int groupOf(int card) {
		// Example: card 13 has rank 3 and goes to group 2; any rank-0 card goes to group 9.
		return card / 4 == 0 ? 9 : card / 4 - 1;
	}

	private static int pileCard(Game1 g) {
		// After the deal statogruppo[9] is 1, so the first pile card is the one at place 36.
		return g.MazzoCarte[g.statogruppo[9] + 35];
	}

	@Test
	public void wholeGameDraggedCardByCard() {
		Game1 g = start(null, null);
		assertEquals(View.VISIBLE, g.findViewById(R.id.imgmazzo9).getVisibility());
		assertEquals(g.image[g.MazzoCarte[36]], Play.drawable((ImageView) g.findViewById(R.id.imgmazzo9)));

		int drops = 0;
		// Every drop goes to the card's own group, so each one is accepted. The loop stops only
		// when the game finishes, and the drop count is also the expected score.
		while (!g.isFinishing()) {
			dropOn(g, groupOf(pileCard(g)));
			drops++;
			assertTrue("a game ends by the fourth 0", drops <= 40);
		}
		String result = ShadowToast.getTextOfLatestToast();
		assertTrue(result, result.equals("HAI VINTO") || result.equals("HAI PERSO"));
		Intent menu = Play.next(g);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra(".GameOver", false));
		assertEquals(drops, menu.getIntExtra(".TotPunti", -1));
	}

	@Test
	public void everyGroupFilledBeforeTheFourthZeroWins() {
		Game1 g = start(null, WON_DEAL);
		for (int zero = 0; zero < 4; zero++) {
			assertEquals(zero, pileCard(g));
			dropOn(g, 9);
		}
		assertEquals("HAI VINTO", ShadowToast.getTextOfLatestToast());
		assertTrue(Play.next(g).getBooleanExtra(".GameOver", false));
	}

	@Test
	public void fourthZeroBeforeTheGroupsFillLoses() {
		Game1 g = start(null, LOST_DEAL);
		for (int zero = 0; zero < 4; zero++) {
			dropOn(g, 9);
		}
		assertEquals("HAI PERSO", ShadowToast.getTextOfLatestToast());
		Intent menu = Play.next(g);
		assertTrue(menu.getBooleanExtra(".GameOver", false));
		assertEquals(4, menu.getIntExtra(".TotPunti", -1));
	}

	@Test
	public void aCardTakesItsGroupsNextPlaceAndItsCardComesToThePile() {
		int[] deal = LOST_DEAL.clone();
		// Card 13 is swapped from place 5 into the pile's place 36, so each card still appears
		// once. Group 2's places 8-11 hold 4s in LOST_DEAL, so the first of them, card 16, must
		// come to the pile.
		deal[5] = deal[36];
		deal[36] = 13; // a 3, for group 2
		Game1 g = start(null, deal);
		int formerFirst = g.MazzoCarte[8];
		dropOn(g, 2);
		assertEquals(1, g.statogruppo[2]);
		assertEquals(13, g.MazzoCarte[8]);
		assertEquals(formerFirst, pileCard(g));
		assertEquals("1", ((android.widget.TextView) g.findViewById(R.id.txtpunti)).getText().toString());
	}

	@Test
	public void fourCardsPlacedOnAGroupAllStayInView() {
		int[] deal = WON_DEAL.clone();
		// Traced: 13 goes to place 8 and brings up 12. Then 12 goes to place 9 and brings up 14,
		// 14 to place 10 brings up 15, and 15 to place 11 brings up the 0 set there. Places 8-11
		// and 36 hold the same five cards as in WON_DEAL.
		int[] threes = {13, 12, 14, 15}; // each swaps out the next one for the pile
		deal[36] = threes[0];
		System.arraycopy(threes, 1, deal, 8, 3);
		deal[11] = WON_DEAL[36];
		Game1 g = start(null, deal);
		for (int n = 0; n < 4; n++) {
			assertEquals(threes[n], pileCard(g));
			dropOn(g, 2);
		}
		// A group's views fill from the top down: the nth card placed shows on imgCarta(9-n), so
		// imgCarta8 holds 13 and imgCarta5 holds 15.
		for (int column = 1; column <= 4; column++) {
			ImageView card = (ImageView) g.findViewById(g.getResources().getIdentifier("imgCarta" + (4 + column), "id", g.getPackageName()));
			assertEquals(View.VISIBLE, card.getVisibility());
			assertEquals(g.image[threes[4 - column]], Play.drawable(card));
		}
	}

	@Test
	public void levelResultsGoToLevelOrEndTheArcade() {
		// The level starts at 10 points and four drops make 14. A loss with two lives goes to
		// Level carrying .Life 2 as given. Only a loss on the last life ends on the menu.
		Intent won = Play.next(finish(start(level(1), WON_DEAL)));
		assertEquals(Level.class.getName(), won.getComponent().getClassName());
		assertEquals(1, won.getIntExtra(".Esito", -1));
		assertEquals(14, won.getIntExtra(".TotPunti", -1));

		Intent lostWithLives = Play.next(finish(start(level(2), LOST_DEAL)));
		assertEquals(Level.class.getName(), lostWithLives.getComponent().getClassName());
		assertEquals(0, lostWithLives.getIntExtra(".Esito", -1));
		assertEquals(2, lostWithLives.getIntExtra(".Life", -1));

		Intent lastLife = Play.next(finish(start(level(1), LOST_DEAL)));
		assertEquals(MainActivity.class.getName(), lastLife.getComponent().getClassName());
		assertTrue(lastLife.getBooleanExtra(".GameOver", false));
	}

	static Game1 finish(Game1 g) {
		for (int zero = 0; zero < 4; zero++) {
			dropOn(g, 9);
		}
		return g;
	}

	@Test
	public void aDropAwayFromTheGroupChangesNothing() {
		Game1 g = start(null, WON_DEAL);
		View pile = g.findViewById(R.id.imgmazzo9);
		// The drag moves the pile image by changing its padding, so the padding is recorded first
		// to show a missed drop puts the image back.
		int[] rest = {pile.getPaddingLeft(), pile.getPaddingTop()};
		int[] from = pileCentre(g);
		int[] wrong = Play.drawnAt(top(g, 4));
		// The pile card is a 0, which belongs to group 9. Dropping it on group 4's card must
		// change neither the count, the pile card nor the score.
		Play.drag(g, from[0], from[1], wrong[0] + 20, wrong[1] + 30);
		assertEquals(1, g.statogruppo[9]);
		assertEquals(0, pileCard(g));
		assertEquals("0", ((android.widget.TextView) g.findViewById(R.id.txtpunti)).getText().toString());
		assertArrayEquals(rest, new int[] {pile.getPaddingLeft(), pile.getPaddingTop()});
	}

	@Test
	public void backAsksThenRecordsTheQuit() {
		Game1 g = start(null, null);
		// Declining the dialog neither finishes the game nor writes a row. Confirming writes
		// result -1 and a game number: 1 for free play, the .Tipo value (5 here) for a level.
		Play.back(g);
		Play.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(g.isFinishing());
		assertTrue(Play.rows(g).isEmpty());

		Play.quit(g);
		assertEquals(MainActivity.class.getName(), Play.next(g).getComponent().getClassName());
		List<String[]> rows = Play.rows(g);
		assertArrayEquals(new String[] {"-1", "1"}, rows.get(0));

		Game1 levelGame = start(new Intent().putExtra(".Tipo", 5), null);
		Play.quit(levelGame);
		assertArrayEquals(new String[] {"-1", "5"}, Play.rows(levelGame).get(0));
	}

	@Test
	public void instructionsOpenHelp() {
		Game1 g = start(null, null);
		Play.menu(g, 3);
		assertEquals(Help.class.getName(), Play.next(g).getComponent().getClassName());
	}
}
