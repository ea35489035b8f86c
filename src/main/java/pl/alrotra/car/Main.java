/*
 * Shows the start screen from the main layout and wires its two buttons: gra opens the Game
 * activity and top30 opens the Top activity, each through an explicit intent.
 */
package pl.alrotra.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.gra).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Game.class));
			}
		});
		findViewById(R.id.top30).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Top.class));
			}
		});
	}
}
