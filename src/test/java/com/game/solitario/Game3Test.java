/*
 * Plays Game3 under Robolectric. A tap on a table slot picks its face-up card, and a second tap
 * names the target: another slot, or one of the ace piles imgAsso1-4. A card goes onto the face-up
 * card of its own suit one rank higher, where 0 counts above 9. A pile takes its suit's ace first
 * and then each next rank up to the 0. Scop holds each slot's face-up card or -1, Cop its covered
 * card, and NumCarteMazzo and Asso each pile's count and top card. Tapping a slot with no face-up
 * card turns its covered card up. With no move left the game is lost three seconds later; four
 * full piles win.
 */
package com.game.solitario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Game3Test {

	/**
	 * A deal in MazzoCarte's order: 0-15 the covered cards of slots 0-15, 16-23 the second
	 * covered cards of slots 0-7, 24-39 the face-up cards of slots 0-15. Cards named in faceUp and
	 * covered go where given; the rest fill the free places in order.
	 */
	private static int[] deal(int[] faceUp, int[][] covered) {
		// used marks cards already placed and placed marks deck positions already filled. Leftover
		// cards fill the free positions in ascending order.
		int[] deal = new int[41];
		boolean[] used = new boolean[40];
		boolean[] placed = new boolean[40];
		for (int s = 0; s < faceUp.length; s++) {
			deal[24 + s] = faceUp[s];
			used[faceUp[s]] = placed[24 + s] = true;
		}
		for (int[] c : covered) {
			deal[c[0]] = c[1];
			used[c[1]] = placed[c[0]] = true;
		}
		// card only moves forward because free cards are handed out in order, each once.
		for (int at = 0, card = 0; at < 40; at++) {
			if (!placed[at]) {
				while (used[card]) {
					card++;
				}
				deal[at] = card++;
			}
		}
		return deal;
	}

	private static int[] range(int from, int to) {
		// from is included and to excluded: range(20, 40) gives the twenty cards 20-39.
		int[] r = new int[to - from];
		for (int i = 0; i < r.length; i++) {
			r[i] = from + i;
		}
		return r;
	}

	/** Ranks 1-4 face up, 5-8 covered, 9 and 0 under them: every card can reach its pile. */
	private static final int[] WINNABLE = concat(range(20, 40), range(0, 20));
	/** Only even ranks from 2 up face up, and no aces: nothing can move. */
	private static final int[] STUCK = deal(concat(range(8, 12), range(16, 20), range(24, 28), range(32, 36)), new int[0][]);

	private static int[] concat(int[]... parts) {
		int[] all = new int[0];
		for (int[] p : parts) {
			int[] grown = new int[all.length + p.length];
			System.arraycopy(all, 0, grown, 0, all.length);
			System.arraycopy(p, 0, grown, all.length, p.length);
			all = grown;
		}
		return all;
	}

	private Game3 start(Intent extras, int[] deal) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), Game3.class);
		Game3 g = Robolectric.buildActivity(Game3.class, i).setup().get();
		// Only 40 entries are copied because WINNABLE, made of two ranges, has exactly 40. The
		// deal itself happens at btngo, after the copy.
		System.arraycopy(deal, 0, g.MazzoCarte, 0, 40);
		Play.tap(g, R.id.btngo);
		Play.idle(2000);
		return g;
	}

	/**
	 * Slots 0-15 are the four face-up rows. Slots 16-23 are hidden at the deal and later show a
	 * card turned from above, as slot 16 does for slot 0.
	 */
	private static final String[] SLOT_IDS = {"img11", "img12", "img13", "img14", "img21", "img22", "img23", "img24",
			"img31", "img32", "img33", "img34", "img41", "img42", "img43", "img44",
			"img51", "img52", "img53", "img54", "img61", "img62", "img63", "img64"};

	private static ImageView slot(Game3 g, int s) {
		return (ImageView) g.findViewById(g.getResources().getIdentifier(SLOT_IDS[s], "id", g.getPackageName()));
	}

	private static void tapSlot(Game3 g, int s) {
		Play.tap(g, slot(g, s).getId());
	}

	private static void tapPile(Game3 g, int pile) {
		Play.tap(g, g.getResources().getIdentifier("imgAsso" + (pile + 1), "id", g.getPackageName()));
	}

	private static boolean fitsPile(Game3 g, int card) {
		// The pile is the card's suit. An empty pile takes only a rank-1 card; otherwise the rank
		// must be one above the top card's, wrapping 9 to 0: a top 9 gives (9 + 1) % 10 = 0.
		int pile = card % 4;
		if (g.NumCarteMazzo[pile] == 0) {
			return card / 4 == 1;
		}
		return (g.Asso[pile] / 4 + 1) % 10 == card / 4;
	}

	@Test
	public void dealShowsTheLastSixteenOverTheirCoveredCards() {
		Game3 g = start(null, WINNABLE);
		for (int s = 0; s < 16; s++) {
			// Slots 0-7, which have a second covered card, get the thicker spessore2 edge, and
			// slots 8-15 get spessore1. Each imgbord id reuses the slot id's two digits.
			assertEquals(WINNABLE[24 + s], g.Scop[s]);
			assertEquals(WINNABLE[s], g.Cop[s]);
			assertEquals(g.image[WINNABLE[24 + s]], Play.drawable(slot(g, s)));
			ImageView edge = (ImageView) g.findViewById(g.getResources().getIdentifier("imgbord" + SLOT_IDS[s].substring(3), "id", g.getPackageName()));
			assertEquals(s < 8 ? R.drawable.spessore2 : R.drawable.spessore1, Play.drawable(edge));
		}
		for (int s = 16; s < 24; s++) {
			assertEquals(WINNABLE[s], g.Cop[s]);
			assertEquals(View.GONE, slot(g, s).getVisibility());
		}
	}

	/** Plays WINNABLE as a player would: a card to its pile where one fits, else a covered card turned. */
	private static void playToTheEnd(Game3 g) {
		int moves = 0;
		while (!g.isFinishing()) {
			boolean moved = false;
			// Pile moves are tried before turning a covered card. GONE slots are skipped, and the
			// 100-move cap stops the loop from running on.
			for (int s = 0; s < 24 && !moved; s++) {
				if (slot(g, s).getVisibility() == View.VISIBLE && g.Scop[s] >= 0 && fitsPile(g, g.Scop[s])) {
					int card = g.Scop[s];
					tapSlot(g, s);
					tapPile(g, card % 4);
					moved = true;
				}
			}
			for (int s = 0; s < 24 && !moved; s++) {
				if (slot(g, s).getVisibility() == View.VISIBLE && g.Scop[s] < 0 && g.Cop[s] >= 0) {
					tapSlot(g, s);
					moved = true;
				}
			}
			assertTrue("a move is always left in this deal", moved);
			assertTrue(++moves < 100);
		}
	}

	@Test
	public void wholeGamePlayedToFourFullPiles() {
		Game3 g = start(null, WINNABLE);
		playToTheEnd(g);
		assertEquals("HAI VINTO", ShadowToast.getTextOfLatestToast());
		Intent menu = Play.next(g);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra(".GameOver", false));
		assertEquals("36 cards after the aces, 2 points each", 72, menu.getIntExtra(".TotPunti", -1));
	}

	@Test
	public void cardsMoveOntoTheNextRankOfTheirSuitAndCoveredCardsTurnUp() {
		// slots: 0 a 3 of suit 0, 1 the 4 of suit 0, 2 a 9 of suit 1, 3 the 4 of suit 1,
		// 8 the 0 of suit 1, 9 a 3 of suit 2, 10 the 4 of suit 2
		int[] faceUp = {12, 16, 37, 17, 24, 25, 26, 27, 1, 14, 18, 28, 29, 30, 31, 32};
		Game3 g = start(null, deal(faceUp, new int[0][]));

		tapSlot(g, 0);
		tapSlot(g, 3); // a 3 onto the 4 of another suit
		assertEquals(12, g.Scop[0]);
		assertEquals(17, g.Scop[3]);

		tapSlot(g, 0);
		tapSlot(g, 1);
		assertEquals(12, g.Scop[1]);
		assertEquals(g.image[12], Play.drawable(slot(g, 1)));
		// With the face-up card gone, slot 0 shows the back of its covered card and its edge drops
		// to spessore1.
		assertEquals(-1, g.Scop[0]);
		assertEquals(R.drawable.carta, Play.drawable(slot(g, 0)));
		assertEquals(R.drawable.spessore1, Play.drawable((ImageView) g.findViewById(R.id.imgbord11)));

		tapSlot(g, 2);
		tapSlot(g, 8); // a 9 onto the 0 of its suit
		assertEquals(37, g.Scop[8]);

		int covered = g.Cop[0];
		// Slot 0 has a second covered card, so turning it hides slot 0 and shows the card in slot
		// 16. Slot 9 has none and turns in place below.
		tapSlot(g, 0);
		assertEquals(View.GONE, slot(g, 0).getVisibility());
		assertEquals(View.VISIBLE, slot(g, 16).getVisibility());
		assertEquals(covered, g.Scop[16]);
		assertEquals(g.image[covered], Play.drawable(slot(g, 16)));

		tapSlot(g, 9);
		tapSlot(g, 10);
		covered = g.Cop[9];
		tapSlot(g, 9);
		assertEquals(covered, g.Scop[9]);
		assertEquals(g.image[covered], Play.drawable(slot(g, 9)));
	}

	@Test
	public void pilesStartWithTheAceOfTheirSuit() {
		Game3 g = start(null, WINNABLE);
		int twoOfSuit0 = 8;
		int aceOfSuit1 = 5;
		// The card at deck position p lies face up in slot p - 24: card 8 is at 28, slot 4, and
		// the ace 5 is at 25, slot 1.
		int slotOfTwo = Play.indexOf(WINNABLE, twoOfSuit0) - 24;
		int slotOfAce = Play.indexOf(WINNABLE, aceOfSuit1) - 24;

		tapSlot(g, slotOfTwo);
		tapPile(g, 0); // only an ace opens a pile
		assertEquals(0, g.NumCarteMazzo[0]);

		tapSlot(g, slotOfAce);
		tapPile(g, 0); // not its suit
		assertEquals(0, g.NumCarteMazzo[0]);
		tapSlot(g, slotOfAce);
		tapPile(g, 1);
		assertEquals(1, g.NumCarteMazzo[1]);
		assertEquals(g.image[aceOfSuit1], Play.drawable((ImageView) g.findViewById(R.id.imgAsso2)));
		// Placing an ace scores nothing.
		assertEquals(0, g.TotPunti);
	}

	@Test
	public void hintFlashesAMoveOrEndsTheGame() {
		Game3 undealt = Robolectric.buildActivity(Game3.class).setup().get();
		Play.tap(undealt, R.id.btnverifica);
		Play.menu(undealt, 2);
		assertNull("no hint ends a game before the deal", Play.next(undealt));

		Game3 g = start(null, WINNABLE);
		Play.tap(g, R.id.btnverifica);
		// Card 4, the ace of suit 0, sits at position 24, slot 0. The hint button tints it until a
		// second passes, and menu item 2 tints it again without ending the game.
		int aceSlot = Play.indexOf(WINNABLE, 4) - 24;
		assertNotNull(slot(g, aceSlot).getColorFilter());
		Play.idle(1000);
		assertNull(slot(g, aceSlot).getColorFilter());
		Play.menu(g, 2);
		assertNotNull(slot(g, aceSlot).getColorFilter());
		assertNull(Play.next(g));

		Game3 stuck = start(null, STUCK);
		// With no move left, the hint button ends the game at once instead of tinting a card.
		Play.tap(stuck, R.id.btnverifica);
		assertEquals("HAI PERSO", ShadowToast.getTextOfLatestToast());
		assertTrue(Play.next(stuck).getBooleanExtra(".GameOver", false));
	}

	@Test
	public void noMoveLeftAfterAMoveEndsTheGameThreeSecondsLater() {
		// The ace of suit 0 is the one move; under it lies the 0 of suit 0, which has none.
		int[] faceUp = {9, 10, 11, 16, 17, 18, 19, 24, 4, 25, 26, 27, 32, 33, 34, 35};
		// Position 8 is slot 8's covered card, so the 0 of suit 0 lies under the ace. Once the ace
		// is on its pile, that 0 has nowhere to go: the pile wants a 2, and the 1 it would sit on
		// is gone.
		Game3 g = start(null, deal(faceUp, new int[][] {{8, 0}}));
		tapSlot(g, 8);
		tapPile(g, 0);
		Play.idle(3000);
		assertNull("turning the covered card is still a move", Play.next(g));

		tapSlot(g, 8);
		// The loss lands 3000 ms after the last move: not yet at 2900, there by 3000.
		Play.idle(2900);
		assertNull(Play.next(g));
		Play.idle(100);
		assertEquals("HAI PERSO", ShadowToast.getTextOfLatestToast());
		assertTrue(Play.next(g).getBooleanExtra(".GameOver", false));
	}

	@Test
	public void levelResultsGoToLevel() {
		Game3 won = start(new Intent().putExtra(".Tipo", 2), WINNABLE);
		playToTheEnd(won);
		Intent next = Play.next(won);
		assertEquals(Level.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(".Esito", -1));

		// A lost level with a second life goes back to Level carrying .Tipo 2.
		Game3 lost = start(new Intent().putExtra(".Tipo", 2).putExtra(".Life", 2), STUCK);
		Play.tap(lost, R.id.btnverifica);
		Intent level = Play.next(lost);
		assertEquals(Level.class.getName(), level.getComponent().getClassName());
		assertEquals(0, level.getIntExtra(".Esito", -1));
		assertEquals(2, level.getIntExtra(".Tipo", -1));
	}

	@Test
	public void quitIsRecordedForGameTwo() {
		Game3 g = start(null, STUCK);
		Play.quit(g);
		assertEquals(MainActivity.class.getName(), Play.next(g).getComponent().getClassName());
		assertArrayEquals(new String[] {"-1", "2"}, Play.rows(g).get(0));
	}
}
