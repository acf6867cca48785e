/*
 * Plays Game2 under Robolectric by tapping. Each tap on the deck view deals the next MazzoCarte
 * card to the next table slot. A tap on a slot makes that card jump onto its left neighbour when
 * the cards on either side share a suit (card%4) or a rank (card/4). Each jump scores 6 points and
 * closes the gap, so CarteScoperte drops by one. The game is won at two cards and lost when no
 * jump is left after the last deal, each result showing five seconds later.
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
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Game2Test {

	/** Cards two apart always share a suit or a rank: suits 1-2 on even deals, 3-4 on odd ones. */
	private static final int[] CHAIN = new int[41];
	/** Cards two apart never share a suit or a rank, so no card can ever jump. */
	private static final int[] STUCK = new int[41];
	static {
		for (int k = 0; k < 20; k++) {
			// CHAIN's first ten pairs climb ranks 0-9 in suits 0 and 2, and the last ten come back
			// down 9-0 in suits 1 and 3. So every card appears once, and the step from k=9 to k=10
			// pairs the 9s by rank. STUCK gives pair k rank k%10 with suits k%4 and (k+1)%4; ranks
			// r and r+10 together cover all four suits.
			int rank = k < 10 ? k : 19 - k;
			int suit = k < 10 ? 0 : 1;
			CHAIN[2 * k] = rank * 4 + suit;
			CHAIN[2 * k + 1] = rank * 4 + suit + 2;
			STUCK[2 * k] = (k % 10) * 4 + k % 4;
			STUCK[2 * k + 1] = (k % 10) * 4 + (k + 1) % 4;
		}
	}

	private Game2 start(Intent extras, int[] deal) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), Game2.class);
		Game2 g = Robolectric.buildActivity(Game2.class, i).setup().get();
		if (deal != null) {
			System.arraycopy(deal, 0, g.MazzoCarte, 0, 41);
		}
		Play.tap(g, R.id.btngo);
		return g;
	}

	private static void deal(Game2 g, int cards) {
		for (int n = 0; n < cards; n++) {
			Play.tap(g, R.id.imgmazzo);
			Play.idle(400);
		}
	}

	private static ImageView slot(Game2 g, int n) {
		return (ImageView) g.findViewById(g.getResources().getIdentifier("imgct" + n, "id", g.getPackageName()));
	}

	private static String points(Game2 g) {
		return ((TextView) g.findViewById(R.id.txtpunti)).getText().toString();
	}

	@Test
	public void fortyTapsDealTheDeckInOrder() {
		Game2 g = start(null, null);
		assertEquals(View.GONE, g.findViewById(R.id.btngo).getVisibility());
		deal(g, 40);
		for (int n = 1; n <= 40; n++) {
			// CarteTavolo counts slots from 1, so slot n holds deck card n-1.
			assertEquals(g.MazzoCarte[n - 1], g.CarteTavolo[n]);
			assertEquals(g.image[g.MazzoCarte[n - 1]], Play.drawable(slot(g, n)));
		}
		assertEquals(View.INVISIBLE, g.findViewById(R.id.imgmazzo).getVisibility());
	}

	@Test
	public void wholeGameJumpedDownToTwoCardsWins() {
		Game2 g = start(null, CHAIN);
		jumpThroughTheChain(g);
		assertEquals(2, g.CarteScoperte);
		assertEquals("228", points(g));
		// Nothing shows at 4900 ms after the last jump; the result is there by 5100.
		Play.idle(4900);
		assertNull(Play.next(g));
		Play.idle(200);
		assertEquals("HAI VINTO", ShadowToast.getTextOfLatestToast());
		Intent menu = Play.next(g);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra(".GameOver", false));
		assertEquals(228, menu.getIntExtra(".TotPunti", -1));
	}

	/** Deals CHAIN and, from the third card on, jumps the middle card after every deal. */
	private static void jumpThroughTheChain(Game2 g) {
		// Traced: after three cards the table is p0 p1 p2. p0 and p2 match, so p1 covers p0,
		// leaving p1 p2. Each further deal repeats this, so the table always holds the last two
		// cards, after 38 jumps worth 38 × 6 = 228 points.
		deal(g, 2);
		for (int n = 3; n <= 40; n++) {
			deal(g, 1);
			Play.tap(g, slot(g, 2).getId());
		}
	}

	@Test
	public void aCardJumpsOnlyBetweenMatchingNeighbours() {
		// 5 is rank 1 of suit 2, 38 rank 9, 6 rank 1 of suit 3 (the rank of 5), 14 rank 3 of suit 3
		// (the suit of 38), 13 rank 3 of suit 2 (neither of 6, but the rank of 14)
		int[] deal = STUCK.clone();
		int[] first = {5, 38, 6, 14, 13};
		// Each chosen card is swapped to the front from where it lay, so the deck still holds
		// every card once.
		for (int c = 0; c < first.length; c++) {
			deal[Play.indexOf(deal, first[c])] = deal[c];
			deal[c] = first[c];
		}
		Game2 g = start(null, deal);
		deal(g, 5);

		Play.tap(g, slot(g, 4).getId()); // between 6 and 13: no match
		assertEquals(5, g.CarteScoperte);
		assertEquals("0", points(g));

		Play.tap(g, slot(g, 2).getId()); // 38 between 5 and 6: same rank
		// 38 takes slot 1 and the cards after it shift left, which leaves slot 5 showing the
		// transparent image.
		assertEquals(4, g.CarteScoperte);
		assertArrayEquals(new int[] {38, 6, 14, 13}, new int[] {g.CarteTavolo[1], g.CarteTavolo[2], g.CarteTavolo[3], g.CarteTavolo[4]});
		assertEquals(g.image[13], Play.drawable(slot(g, 4)));
		assertEquals(R.drawable.traspa, Play.drawable(slot(g, 5)));
		assertEquals("6", points(g));

		Play.tap(g, slot(g, 4).getId()); // 13, now last, has no right neighbour to match 14
		assertEquals(4, g.CarteScoperte);
		assertEquals("6", points(g));

		Play.tap(g, slot(g, 2).getId()); // 6 between 38 and 14: 38 - 14 = 24, same suit
		assertEquals(3, g.CarteScoperte);
		assertEquals("12", points(g));
	}

	@Test
	public void hintButtonCostsAPointAndMenuHintIsFree() {
		int[] deal = STUCK.clone();
		// Cards 0 and 8 share suit 0. STUCK[2] (card 5) goes to where card 8 was, so the deck
		// stays whole.
		deal[2] = STUCK[0] + 8; // same suit as slot 1, so slot 2 can jump
		deal[Play.indexOf(STUCK, deal[2])] = STUCK[2];
		Game2 g = start(null, deal);
		deal(g, 3);

		// The button takes a point from zero, leaving -1, and tints slot 2 until a second passes.
		// Menu item 2 tints it again at no cost.
		Play.tap(g, R.id.btnhelp);
		assertEquals(-1, g.TotPunti);
		assertNotNull(slot(g, 2).getColorFilter());
		Play.idle(1000);
		assertNull(slot(g, 2).getColorFilter());

		Play.menu(g, 2);
		assertEquals(-1, g.TotPunti);
		assertNotNull(slot(g, 2).getColorFilter());
	}

	@Test
	public void noMoveAfterTheLastDealLosesFiveSecondsLater() {
		Game2 g = start(null, STUCK);
		deal(g, 40);
		// This tap makes no jump; the loss shows 5000 ms after it.
		Play.tap(g, slot(g, 20).getId());
		Play.idle(5000);
		assertEquals("HAI PERSO", ShadowToast.getTextOfLatestToast());
		assertTrue(Play.next(g).getBooleanExtra(".GameOver", false));
	}

	@Test
	public void levelResultsGoToLevel() {
		Game2 won = start(new Intent().putExtra(".Tipo", 4), CHAIN);
		jumpThroughTheChain(won);
		Play.idle(5000);
		Intent level = Play.next(won);
		assertEquals(Level.class.getName(), level.getComponent().getClassName());
		assertEquals(1, level.getIntExtra(".Esito", -1));
		assertEquals(4, level.getIntExtra(".Tipo", -1));

		// With a second life a loss returns to Level with .Esito 0 rather than to the menu.
		Game2 lost = start(new Intent().putExtra(".Tipo", 4).putExtra(".Life", 2), STUCK);
		deal(lost, 40);
		Play.tap(lost, slot(lost, 20).getId());
		Play.idle(5000);
		level = Play.next(lost);
		assertEquals(Level.class.getName(), level.getComponent().getClassName());
		assertEquals(0, level.getIntExtra(".Esito", -1));
	}

	@Test
	public void quitIsRecordedForGameFour() {
		Game2 g = start(null, null);
		Play.quit(g);
		assertEquals(MainActivity.class.getName(), Play.next(g).getComponent().getClassName());
		assertArrayEquals(new String[] {"-1", "4"}, Play.rows(g).get(0));
	}
}
