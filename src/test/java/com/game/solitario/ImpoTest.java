/*
 * Checks that the deck picked on Impo's screen is marked there and saved as .TipoCarte in the
 * SolitarioArcade preferences on Back. Every game then draws its cards from that deck. Face
 * drawables are named by a PREFIX entry, then rank, then suit. BACK holds each deck's card back,
 * and both arrays are indexed by deck number minus 1.
 */
package com.game.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpoTest {

	private static final String[] PREFIX = {"c", "cc", "ccp", "cs"};
	private static final int[] BACK = {R.drawable.carta, R.drawable.carta2, R.drawable.carta3, R.drawable.carta4};

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static void assertMarked(Impo impo, int deck) {
		for (int d = 1; d <= 4; d++) {
			// Only the chosen deck's arrow and card mark are visible; the other three are
			// INVISIBLE, not GONE.
			int shown = d == deck ? View.VISIBLE : View.INVISIBLE;
			assertEquals(shown, impo.findViewById(id(impo, "imgfreccia" + d)).getVisibility());
			assertEquals(shown, impo.findViewById(id(impo, "imgCarta" + d)).getVisibility());
		}
	}

	/** Picks a deck on Impo's screen and leaves with Back, as a player does. */
	private static void choose(int deck) {
		Impo impo = Robolectric.buildActivity(Impo.class).setup().get();
		Play.tap(impo, id(impo, "imgMazzo" + deck));
		assertMarked(impo, deck);
		Play.back(impo);
		assertEquals(MainActivity.class.getName(), Play.next(impo).getComponent().getClassName());
	}

	@Test
	public void chosenDeckIsMarkedAndStoredOnBack() {
		Impo first = Robolectric.buildActivity(Impo.class).setup().get();
		// With no deck stored, deck 1 is marked.
		assertMarked(first, 1);

		choose(3);
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("SolitarioArcade", Context.MODE_PRIVATE)
				.getInt(".TipoCarte", 0));
		assertMarked(Robolectric.buildActivity(Impo.class).setup().get(), 3);
	}

	/** Card i is rank i/4 of suit i%4+1 in every game's image table. */
	private static void assertFaces(Activity game, int[] image, int deck) {
		for (int i = 0; i < 40; i++) {
			// Example: in deck 2, card 13 has rank 3 and suit 2, so its drawable is cc32.
			String name = PREFIX[deck - 1] + (i / 4) + (i % 4 + 1);
			assertEquals(name, game.getResources().getIdentifier(name, "drawable", game.getPackageName()), image[i]);
			assertNotNull(name, game.getDrawable(image[i]));
		}
	}

	@Test
	public void everyGameDealsTheChosenDeck() {
		for (int deck = 1; deck <= 4; deck++) {
			choose(deck);

			Game1 g1 = Game1Test.start(null, null);
			assertFaces(g1, g1.image, deck);
			// Game1 shows the deck's back on its first dealt place and the pile card's face.
			assertEquals(BACK[deck - 1], Play.drawable((ImageView) g1.findViewById(R.id.imgCarta1)));
			assertEquals(g1.image[g1.MazzoCarte[36]], Play.drawable((ImageView) g1.findViewById(R.id.imgmazzo9)));

			Game2 g2 = Robolectric.buildActivity(Game2.class).setup().get();
			assertFaces(g2, g2.image, deck);
			assertEquals(BACK[deck - 1], Play.drawable((ImageView) g2.findViewById(R.id.imgmazzo)));

			Game3 g3 = Robolectric.buildActivity(Game3.class).setup().get();
			assertFaces(g3, g3.image, deck);
			Play.tap(g3, R.id.btngo);
			Play.idle(2000);
			assertEquals(g3.image[g3.Scop[0]], Play.drawable((ImageView) g3.findViewById(R.id.img11)));
			// The first pile starts with the chosen deck's transparent ace of suit 1, the prefix
			// followed by 11_traspa.
			String ace = PREFIX[deck - 1] + "11_traspa";
			assertEquals(g3.getResources().getIdentifier(ace, "drawable", g3.getPackageName()),
					Play.drawable((ImageView) g3.findViewById(R.id.imgAsso1)));

			OrologioActivity clock = Robolectric.buildActivity(OrologioActivity.class).setup().get();
			assertFaces(clock, clock.image, deck);
			assertEquals(BACK[deck - 1], Play.drawable((ImageView) clock.findViewById(R.id.imgCarta)));
		}
	}
}
