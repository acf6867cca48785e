package com.game.solitario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a player does to the screens, and what the tests read back. */
final class Play {
	private Play() {
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	/** Where a view is drawn on screen, its fill-after animation included: {left, top}. */
	static int[] drawnAt(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (v.getAnimation() != null) {
			Transformation t = new Transformation();
			v.getAnimation().getTransformation(SystemClock.uptimeMillis(), t);
			float[] m = new float[9];
			t.getMatrix().getValues(m);
			at[0] += (int) m[2];
			at[1] += (int) m[5];
		}
		return at;
	}

	/** Where card stands in a deal. */
	static int indexOf(int[] deal, int card) {
		for (int i = 0; i < 40; i++) {
			if (deal[i] == card) {
				return i;
			}
		}
		return -1;
	}

	static void touch(Activity a, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses on (fromX, fromY), drags to (toX, toY) and lets go there. */
	static void drag(Activity a, int fromX, int fromY, int toX, int toY) {
		touch(a, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(a, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(a, MotionEvent.ACTION_MOVE, toX, toY);
		touch(a, MotionEvent.ACTION_UP, toX, toY);
		idle(0);
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	/** Answers the confirmation dialog that is showing. */
	static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle(0);
	}

	static void quit(Activity a) {
		back(a);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Selects an options menu item as Android does: create, prepare, select. */
	static void menu(Activity a, int itemId) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(itemId));
		idle(0);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The recorded rows, newest first: {esito, livello}. */
	static List<String[]> rows(Activity a) {
		SQLiteDatabase db = new DBHelper(a).getReadableDatabase();
		Cursor c = Azioni.getAllAzioni(db);
		List<String[]> rows = new ArrayList<>();
		while (c.moveToNext()) {
			rows.add(new String[] {c.getString(3), c.getString(4)});
		}
		c.close();
		db.close();
		return rows;
	}
}
