/*
 * Drives the Game quiz screen under Robolectric through its views. answers() orders the three
 * radio buttons by which one's picture matches the shown one, and the tests click them to check
 * the counter, lives, score and end dialogs. Dialogs are read as the shadow's latest alert dialog,
 * so each check has to follow the click that opened it. TopTest reuses answers, text and
 * loseAllLives.
 */
package pl.alrotra.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The three answer buttons; answers() walks them in this order.
	 */
	static final int[] RADIOS = { R.id.radio0, R.id.radio1, R.id.radio2 };

	/** The answers as a player sees them: the one whose picture is shown first, then the two wrong ones. */
	static List<RadioButton> answers(Game game) {
		Bitmap shown = ((BitmapDrawable) game.przegladarka.getDrawable()).getBitmap();
		assertNotNull(shown);
		List<RadioButton> answers = new ArrayList<RadioButton>();
		for (int id : RADIOS) {
			RadioButton rb = game.findViewById(id);
			// A button's text becomes an asset name by turning spaces into underscores and adding
			// .jpg, so "a b" gives "a_b.jpg"; sameAs then compares that bitmap with the shown one
			// pixel by pixel.
			Bitmap picture = game.getBitmapFromAssets(rb.getText().toString().replace(' ', '_') + ".jpg");
			// A match is inserted at index 0 and each other button at the current end, so the
			// right answer comes first and the wrong ones keep button order.
			answers.add(shown.sameAs(picture) ? 0 : answers.size(), rb);
		}
		// Index 0 and index 1 must be different answers for the tests' clicks to mean right and
		// wrong.
		assertNotEquals(answers.get(0).getText(), answers.get(1).getText());
		return answers;
	}

	static String text(Game game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Three wrong answers, as from the quiz's start, leave the final dialog. */
	static AlertDialog loseAllLives(Game game) {
		List<RadioButton> answers = answers(game);
		// Indexes 1 and 2 are wrong answers. The third click reuses index 1 because a wrong answer
		// keeps the same question, as the counter staying at 1/25 shows.
		answers.get(1).performClick();
		answers.get(2).performClick();
		answers.get(1).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rightAnswersAddTheSpeedBonusAndAskNewCars() {
		// Taken before setup, so the elapsed time measured later is at least the game's own answer
		// time.
		long start = System.currentTimeMillis();
		Game game = Robolectric.setupActivity(Game.class);
		assertEquals("1/25", text(game, R.id.licznik));
		assertEquals("Lives: 3", text(game, R.id.lives));
		HashSet<String> names = new HashSet<String>();
		for (RadioButton rb : answers(game)) {
			names.add(rb.getText().toString());
		}
		assertEquals(3, names.size());

		String first = answers(game).get(0).getText().toString();
		answers(game).get(0).performClick();
		// A right answer scores 100 plus a speed bonus; taking off 100 leaves the bonus.
		long bonus = Long.parseLong(text(game, R.id.wynik)) - 100;
		// The bonus is at most 7000/15 = 466 in integer division, and at least what is left of 7
		// seconds after the elapsed time, over 15; 1500 ms elapsed gives a floor of 5500/15 = 366.
		assertTrue(bonus <= 7000 / 15 && bonus >= (7000 - (System.currentTimeMillis() - start)) / 15);
		assertEquals("2/25", text(game, R.id.licznik));
		assertNotEquals(first, answers(game).get(0).getText().toString());

		// An answer after more than 7 seconds earns no bonus, never less than nothing.
		game.start -= 8000;
		answers(game).get(0).performClick();
		// The second answer adds 100 with no bonus, so the total is the first bonus plus 200.
		assertEquals(Long.toString(bonus + 200), text(game, R.id.wynik));
		assertEquals("3/25", text(game, R.id.licznik));

		// After the 25th right answer the game is won, with 1000 points for each life left.
		HashSet<String> asked = new HashSet<String>();
		// Questions 3 to 25 are 23 answers, and 23 distinct names means no car is asked twice.
		for (int i = 3; i <= 25; i++) {
			asked.add(answers(game).get(0).getText().toString());
			answers(game).get(0).performClick();
		}
		assertEquals(23, asked.size());
		AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations !", shadowOf(won).getTitle().toString());
		// The 3000 is 1000 for each of the 3 lives kept; wynik shows the points without it.
		assertEquals("Your score is: " + (Long.parseLong(text(game, R.id.wynik)) + 3000), message(won));
	}

	@Test
	public void wrongAnswersCostLivesUntilTheFinalDialog() {
		Game game = Robolectric.setupActivity(Game.class);
		List<RadioButton> answers = answers(game);
		// A wrong answer leaves the question as it was, so the same answers list stays valid for
		// the next click.
		answers.get(1).performClick();
		assertEquals("Lives: 2", text(game, R.id.lives));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong Answer", shadowOf(dialog).getTitle().toString());
		assertEquals("You have: 2 chances", message(dialog));
		answers.get(2).performClick();
		assertEquals("You have last chance", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("1/25", text(game, R.id.licznik));
	}

	@Test
	public void atNoLivesFinishEndsTheGame() {
		Game game = Robolectric.setupActivity(Game.class);
		AlertDialog dialog = loseAllLives(game);
		assertEquals("Lives: 0", text(game, R.id.lives));
		assertEquals("Your score is: 0", message(dialog));
		assertEquals("Public score", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}
}
