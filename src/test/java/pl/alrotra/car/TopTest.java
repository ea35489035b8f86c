/*
 * Runs the Top list against a local ScoreServer on port 80. The server is started before each test
 * and stopped after it, so stored scores do not carry over between tests. AsyncTask background
 * steps run inline, so the list is filled once setup or a looper idle has run. The tests publish a
 * score from a finished Game, add scores by direct requests, stop the server or make it fail, and
 * close screens mid-load. Each then checks the rows, or that the Loading... dialog was dismissed.
 */
package pl.alrotra.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scores.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class TopTest {

	/**
	 * withoutScoresTheListStaysEmpty replaces this, so stopServer stops whichever server is
	 * current.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = ScoreServer.start(80);
		// Each AsyncTask runs its background step at once; its result still comes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Builds a row view from the adapter with no parent and reads one of its text views; position
	 * 0 is the top-scored row.
	 */
	static String row(Top top, int position, int id) {
		ListAdapter adapter = ((ListView) top.findViewById(android.R.id.list)).getAdapter();
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void assertLoadingDismissed() {
		// Only the most recent dialog is checked, so this must follow the load it covers.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf((AlertDialog) progress).getMessage().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void publishedScoreIsListedInTop() {
		Game game = Robolectric.setupActivity(Game.class);
		// One right answer before losing all lives gives a nonzero score to publish.
		GameTest.answers(game).get(0).performClick();
		String points = GameTest.text(game, R.id.wynik);
		GameTest.loseAllLives(game).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog opened by the Public score click appear before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog congratulations = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations !", shadowOf(congratulations).getTitle().toString());
		EditText nick = (EditText) shadowOf(congratulations).getView();
		// Only letters, digits, _ and - go in: the space and the @ are refused.
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_L,
				KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_1 }) {
			// Each key goes in as a press and then a release, as from a keyboard.
			nick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			nick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		String typed = nick.getText().toString();
		// Compared in lower case, so letter case does not matter here. The expected ala-1 is the
		// a, l, a, - and 1 keys, with the space and the @ dropped.
		assertEquals("ala-1", typed.toLowerCase());
		congratulations.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(Top.class.getName(), next.getComponent().getClassName());
		// Built from the intent the game started, so Top gets whatever the game put in it.
		Top top = Robolectric.buildActivity(Top.class, next).setup().get();
		assertEquals(typed, row(top, 0, R.id.nick));
		assertEquals("Points: " + points, row(top, 0, R.id.points));
		// The row's Languages label shows the answered count: 1 of 25 here, from the one right
		// answer.
		assertEquals("Languages: 1/25", row(top, 0, R.id.odpowiedzi));
	}

	@Test
	public void topListsTheBestScoresFirst() throws Exception {
		for (String score : new String[] { "bob&punkty=900&odpowiedzi=5/25", "ann&punkty=1200&odpowiedzi=7/25",
				"cid&punkty=300&odpowiedzi=2/25" }) {
			// Each request stores a name, points and answers through the add handler. The scores
			// are sent out of order, so the checks below prove the list is sorted by points.
			new URL("http://scores.example/cars/add.php?name=" + score).openStream().close();
		}
		Top top = Robolectric.setupActivity(Top.class);
		// Three stored scores give three rows, highest points first.
		assertEquals(3, ((ListView) top.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("1.", row(top, 0, R.id.idm));
		assertEquals("ann", row(top, 0, R.id.nick));
		assertEquals("Points: 1200", row(top, 0, R.id.points));
		assertEquals("Languages: 7/25", row(top, 0, R.id.odpowiedzi));
		assertEquals("2.", row(top, 1, R.id.idm));
		assertEquals("bob", row(top, 1, R.id.nick));
		assertEquals("cid", row(top, 2, R.id.nick));
		assertLoadingDismissed();
	}

	@Test
	public void withoutScoresTheListStaysEmpty() throws Exception {
		// With no server listening the load fails: the list gets no adapter, and the progress
		// dialog must still close.
		server.stop(0);
		Top top = Robolectric.setupActivity(Top.class);
		assertNull(((ListView) top.findViewById(android.R.id.list)).getAdapter());
		assertLoadingDismissed();

		// A second server on the same port answers every path with status 500 and no body, so a
		// failed reply also leaves the list empty.
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		top = Robolectric.setupActivity(Top.class);
		assertNull(((ListView) top.findViewById(android.R.id.list)).getAdapter());
		assertLoadingDismissed();
	}

	@Test
	public void screensClosedWhileLoadingDoNotCrash() {
		// The background steps are held until the publishing game and the list are gone, as on a rotation.
		List<Runnable> held = new ArrayList<Runnable>();
		// Steps are queued instead of run, so each background step waits in held until both
		// screens are gone.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		GameTest.loseAllLives(game.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the nickname dialog starts publishing, which queues its background step.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ActivityController<Top> top = Robolectric.buildActivity(Top.class).setup();
		for (ActivityController<?> screen : List.of(game, top)) {
			screen.destroy();
			// As the platform does after onDestroy, the windows that a screen left open are removed.
			WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), "", "Activity");
		}
		// Running the held steps and then idling delivers their results to destroyed screens. The
		// test passes if nothing throws and the loading dialog ends up hidden.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertLoadingDismissed();
	}
}
