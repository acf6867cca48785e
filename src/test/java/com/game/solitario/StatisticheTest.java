/*
 * Fills the recorded rows through the Azione method of Level and three game screens, then opens
 * Statistiche. It checks the total played, the per-game counts with percentages, and the best
 * score and level. An empty record leaves the layout's own text.
 */
package com.game.solitario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticheTest {

	private static String text(Statistiche s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void countsEachGamesResultsAgainstAllGames() {
		// Level records won and lost levels (levels 1-4 are games 1-4); the games record a quit.
		Intent won = new Intent(RuntimeEnvironment.getApplication(), Level.class)
				.putExtra(".Esito", 1).putExtra(".Tipo", 3).putExtra(".TotPunti", 500);
		// Opening Level with ".Esito" 1 records a seventh row, a win at level 3. It also stores
		// the best score 500 × 3 = 1500 and level 3.
		Level level = Robolectric.buildActivity(Level.class, won).setup().get();
		level.Azione("1", "1");
		level.Azione("1", "1");
		level.Azione("0", "2");
		Robolectric.buildActivity(Game1.class).setup().get().Azione("-1", "1");
		Robolectric.buildActivity(Game2.class).setup().get().Azione("-1", "4");
		Robolectric.buildActivity(OrologioActivity.class).setup().get().Azione("-1", "3");

		Statistiche s = Robolectric.buildActivity(Statistiche.class).setup().get();
		String g1 = s.getString(R.string.game_1), g2 = s.getString(R.string.game_2);
		String orol = s.getString(R.string.game_orol), g3 = s.getString(R.string.game_3);
		assertEquals("7", text(s, R.id.txtgiocate));
		// Percentages are of all 7 games and cut down, not rounded: 2/7 is 28.57 and shows 28%,
		// and 1/7 shows 14%. Level 3 counts under the third line, game_orol. Wins put three spaces
		// before the percentage, the other lists two.
		assertEquals(g1 + ":2   28%\n" + g2 + ":0   0%\n" + orol + ":1   14%\n" + g3 + ":0   0%\n", text(s, R.id.txtvinte));
		assertEquals(g1 + ":0  0%\n" + g2 + ":1  14%\n" + orol + ":0  0%\n" + g3 + ":0  0%\n", text(s, R.id.txtperse));
		assertEquals(g1 + ":1  14%\n" + g2 + ":0  0%\n" + orol + ":1  14%\n" + g3 + ":1  14%\n", text(s, R.id.txtnulle));
		assertEquals("1500", text(s, R.id.txtPunti));
		assertEquals("3", text(s, R.id.txtLivello));
	}

	@Test
	public void noGamesKeepTheLayoutText() {
		Statistiche s = Robolectric.buildActivity(Statistiche.class).setup().get();
		assertEquals("0", text(s, R.id.txtgiocate));
		assertEquals("-", text(s, R.id.txtvinte));
		assertEquals("0", text(s, R.id.txtPunti));
	}
}
