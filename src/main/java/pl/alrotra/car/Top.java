/*
 * Shows a ranked list downloaded from a fixed address, and requests an interstitial ad that is
 * shown as soon as it loads. onCreate starts a DownloadMetadata task, which opens a progress
 * dialog, POSTs to the address off the UI thread, and parses the JSON reply with Gson into a
 * Wyniki. Back on the UI thread, the task gives the list of Wynik entries to MySimpleArrayAdapter,
 * which builds one numbered row per entry. The dialog is closed when the task finishes or when the
 * screen is destroyed.
 */
package pl.alrotra.car;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Top extends ListActivity {
	private static String TAG = "TOP30";
	
	private InterstitialAd mInterstitialAd;
	private String url = "";
	private DownloadMetadata download;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// The emulator is registered as a test device, so it gets test ads.
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is shown the moment it loads, over whatever the screen shows at that
				// time.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
			}
		});
		mInterstitialAd.loadAd(adRequestBuilder.build());
		// The layout must be set before the download starts, because onPostExecute looks up
		// android.R.id.list in it.
		setContentView(R.layout.top);
		url = "http://scores.example/cars/top30.php";
		// The task is kept in a field so onDestroy can cancel it; an AsyncTask runs only once, so
		// each onCreate makes a new one.
		download = new DownloadMetadata();
		download.execute(url);
	}

	@Override
	protected void onDestroy() {
		// A download still running when the screen goes must not reach its views or its dialog.
		download.cancel(true);
		// progress is never null here: execute() runs onPreExecute on the UI thread before
		// returning, and that creates the dialog.
		download.progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Lines are joined with no separators, so "a\nb" becomes "ab"; on a read error the text read
	 * so far is returned, and the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public class MySimpleArrayAdapter extends ArrayAdapter<Wynik> {
		private final Context context;
		private final List<Wynik> values;

		public MySimpleArrayAdapter(Context context, List<Wynik> values) {
			super(context, R.layout.list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row view.
			View rowView = inflater.inflate(R.layout.list_item, parent, false);

			TextView id = (TextView) rowView.findViewById(R.id.idm);
			// Positions count from 0, so the first row shows "1.".
			id.setText(String.valueOf(position + 1) + ".");

			TextView name = (TextView) rowView.findViewById(R.id.nick);
			name.setText(values.get(position).name);

			TextView pkt = (TextView) rowView.findViewById(R.id.points);
			pkt.setText("Points: " + values.get(position).punkty);

			TextView odpowiedzi = (TextView) rowView
					.findViewById(R.id.odpowiedzi);
			odpowiedzi.setText("Languages: " + values.get(position).odpowiedzi());

			return rowView;
		}
	}

	private class DownloadMetadata extends AsyncTask<String, Void, Wyniki> {

		private ProgressDialog progress = null;

		/**
		 * Returns null for any status other than 200 and for protocol or I/O failures, so callers
		 * must check for null.
		 */
		private InputStream _retrieveStream(String url) {
			InputStream stream = null;
			Log.d("TEST", "InputStream ");
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(url);
			try {
				HttpResponse response = httpclient.execute(httppost);
				int status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					Log.d(getClass().getSimpleName(), "Error " + status
							+ " for URL " + url);
				} else {
					stream = response.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return stream;
		}

		@Override
		protected Wyniki doInBackground(String... url) {
			// Only the first argument passed to execute() is used.
			InputStream source = _retrieveStream(url[0]);
			Wyniki status = null;
			if (source != null)
				try {

					Gson gson = new Gson();
					Reader reader = new InputStreamReader(source);
					// If parsing or the logging below throws, the exception is caught and status
					// keeps what Gson returned, or stays null if fromJson itself threw.
					status = gson.fromJson(reader, Wyniki.class);
					List<Wynik> wynik = status.wynik();
					Log.d("DownloadMetadata", "" + wynik.size());
					for (int i = 0; i < wynik.size(); i++) {
						Log.d("DownloadMetadata", wynik.get(i).getname());
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// The response stream is closed whether or not parsing succeeded.
						source.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			return status;
		}

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(Top.this, null, "Loading...");
			super.onPreExecute();

		}

		/**
		 * Runs on the UI thread; a null result leaves the list empty, but the dialog is still
		 * closed.
		 */
		protected void onPostExecute(Wyniki status) {
			super.onPostExecute(status);
			if (status != null) {
				ListView lv = (ListView) findViewById(android.R.id.list);
				MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(
						getApplicationContext(), status.wynik());
				lv.setAdapter(adapter);
			}
			progress.dismiss();

		}
	}
}
