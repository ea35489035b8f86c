/*
 * Checks that the start screen's two buttons carry their labels and that each click starts the
 * right activity, read back from the shadow's queue of started intents.
 */
package pl.alrotra.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void playAndTop30OpenTheirScreens() {
		Main main = Robolectric.setupActivity(Main.class);
		Button play = main.findViewById(R.id.gra);
		Button top = main.findViewById(R.id.top30);
		assertEquals("Play", play.getText().toString());
		assertEquals("Top 30", top.getText().toString());

		play.performClick();
		// getNextStartedActivity takes the oldest queued intent, so each check has to follow its
		// own click.
		assertEquals(Game.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		top.performClick();
		assertEquals(Top.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
