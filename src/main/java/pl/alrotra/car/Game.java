/*
 * Runs a 25-round car-recognition quiz in which each round shows a picture from the assets and
 * three make names as radio buttons. Picking the right name scores points and starts the next
 * round, while a wrong pick costs one of three lives. onCreate fills the list of asset names, then
 * odpowiedzi() draws a round and przyciski() wires the radio group. The listener, odpowiedzi(),
 * yourscore() and win() all share the round indices, round counter, score, start time and lives
 * fields. Finishing the quiz, or choosing to submit after the last life is lost, leads to win(),
 * which asks for a name and hands a URL carrying the score to the PutResult background task, whose
 * completion opens Top and closes this screen.
 */
package pl.alrotra.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Game extends Activity {

	private TextView _licznik;
	private TextView _wynik;
	
	private Button _next;
	private TextView _lives;
	
	private AsyncTask<String, Void, String> _putResult;
	
	Context ctx;
	ImageView przegladarka;
	/**
	 * File names of the car images in assets; a car's display name is its file name with
	 * underscores turned to spaces and the extension dropped, and indices into this list identify
	 * cars everywhere else.
	 */
	private ArrayList<String> cars = new ArrayList<String>();
    /**
     * One entry per answer given, right or wrong, holding the index of the pictured car;
     * odpowiedzi() reads it so that a car already asked is not pictured again.
     */
    private ArrayList<Odpowiedz> odpowiedzi = new ArrayList<Odpowiedz>();
    
    
    /**
     * Indices into cars for the current round: correctIndex is the pictured car and the other two
     * are the decoys.
     */
    int wrongIndex1 = 0;
    int correctIndex = 0;
    int wrongIndex2 = 0;
    
    
    /**
     * Number of the current round, starting at 1; it only grows on a correct answer, so licznik-1
     * is the count of correct answers.
     */
    int licznik = 1;
    long wynik = 0;
    
    /**
     * start is set when a round is shown and stop when it is answered correctly; their difference
     * feeds time_point.
     */
    long start = 0;
    long stop = 0;
    
    int lives = 3;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		przegladarka = (ImageView) findViewById(R.id.WebView1);
		_licznik = (TextView)findViewById(R.id.licznik);
		_wynik= (TextView)findViewById(R.id.wynik);
		_lives = (TextView)findViewById(R.id.lives);

		_lives.setText("Lives: 3");
		
		ctx = getApplicationContext();
	   
	    AdView adView = (AdView) findViewById(R.id.ad);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    	

	    // Must run before odpowiedzi(), which indexes cars at once.
	    get_make_list();
		
		
		odpowiedzi();
		przyciski();
		
		

	}
	
	@Override
	protected void onDestroy() {
		// An upload still running when the screen goes must not reach its dialog or start Top.
		if (_putResult != null)
		{
			_putResult.cancel(true);
			((PutResult) _putResult).progress.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * odpowiedzi() draws indices below 25, so this list must hold at least 25 entries; it holds
	 * exactly 25, each also used as an asset file name.
	 */
	private void get_make_list()
	{
        cars.add("Alfa_Romeo_4C.jpg");
        cars.add("Aston_Martin_DBS.jpg");
        cars.add("Audi_R8.jpg");
        cars.add("BMW_4_series.jpg");
        cars.add("Bugatti_Veyron.jpg");
        cars.add("Corvette_C7.jpg");
        cars.add("Dodge_Charger.jpg");
        cars.add("Ferrari_laferrari.jpg");
        cars.add("Opel_Insignia.jpg");
        cars.add("Jaguar_XF.jpg");
        cars.add("Maserati_Granturismo.jpg");
        cars.add("Mercedes-Benz_S-Class.jpg");
        cars.add("Nissan_GTR.jpg");
        cars.add("VW_Passat.jpg");
        cars.add("Porsche_911_Carrera_4S.jpg");
        cars.add("Tesla_S.jpg");
        cars.add("SRT_Viper.jpg");
        cars.add("Fiat_500.jpg");
        cars.add("Ford_Mustang.jpg");
        cars.add("Bentley_Continental_GT.jpg");
        cars.add("Honda_Civic.jpg");
        cars.add("Volvo_V90.jpg");
        cars.add("Seat_Ibiza.jpg");
        cars.add("Dacia_Duster.jpg");
        cars.add("Renault_Talisman.jpg");

	}
	private void przyciski()
	{
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		
		// odpowiedzi() calls clearCheck, which also fires this listener with no button checked; no
		// branch runs then because each one tests isChecked.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {

	            RadioButton rb = (RadioButton) findViewById(R.id.radio0);
	            RadioButton rb1 = (RadioButton) findViewById(R.id.radio1);
	            RadioButton rb2 = (RadioButton) findViewById(R.id.radio2);
	            
	            // Each branch compares the chosen label with the pictured car's display name; a
	            // match raises the counter and score and draws a new round, otherwise a life is
	            // lost while the same picture and checked button stay, so picking another button
	            // is judged again and recorded as a further answer.
	            if(rb.isChecked())
	            {
	            	String n = rb.getText().toString().replaceAll("_"," ").replaceAll(".jpg", "");
	            	// Recorded before the check so that the pictured car is excluded from later
	            	// draws even after a wrong answer.
	            	odpowiedzi.add(new Odpowiedz(correctIndex, n));
	            	if(cars.get(correctIndex).replaceAll("_"," ").replaceAll(".jpg", "").equals(n) )
	            	{
	            		licznik++;
	            		
	            		stop = System.currentTimeMillis();
	            		
	            		// A correct answer is worth 100 plus a speed bonus; answered 2500 ms after
	            		// the round appeared, that is 100 + 300 = 400 points.
	            		wynik = wynik + 100  + time_point(start, stop);
	            	    _wynik.setText(Long.toString(wynik));
	            		
	            		odpowiedzi();
	            	    
	            	}
	            	else
	            	{
	            		yourscore();
	            	}
	            }
	            
	            else if(rb1.isChecked())
	            {
	            	String n = rb1.getText().toString().replaceAll("_"," ").replaceAll(".jpg", "");
	            	odpowiedzi.add(new Odpowiedz(correctIndex, n));
	            	if(cars.get(correctIndex).replaceAll("_"," ").replaceAll(".jpg", "").equals(n) )
	            	{
	            		licznik++;
	            		
	            		stop = System.currentTimeMillis();
	            		
	            		wynik = wynik + 100  + time_point(start, stop);
	            	    _wynik.setText(Long.toString(wynik));
	            		
	            		odpowiedzi();
	            		
	            	}
	            	else
	            	{
	            		yourscore();
	            	}
	            }
	            
	            else if(rb2.isChecked())
	            {
	            	String n = rb2.getText().toString().replaceAll("_"," ").replaceAll(".jpg","");
	            	odpowiedzi.add(new Odpowiedz(correctIndex, n));
	            	
	            	if(cars.get(correctIndex).replaceAll("_"," ").replaceAll(".jpg","").equals(n) )
	            	{
	            		licznik++;
	            	    
	            		stop = System.currentTimeMillis();
	            		
	            		wynik = wynik + 100 + time_point(start,stop);
	            	    _wynik.setText(Long.toString(wynik));
	            	    
	            		odpowiedzi();
	            	    
	            	}
	            	else
	            	{
	            		yourscore();
	            	}
	            }
	  
	        }
	    });
	}
	
	// Bonus points for a fast answer, never below zero.
	private long time_point(long x, long y)
	{
		long wyn = (7000-(y - x)) / 15;
		    
		Log.d("LANGUAGE", "wyn: " + wyn + "  stop: " + y + " start: " + x);
		
		if(wyn<0)
		{
			wyn=0;
		}
		    
		return wyn;
	}
	
	
	
	/**
	 * Called on each wrong answer: takes a life and shows a dialog; at zero lives the game ends
	 * with a choice between submitting the score through win() and closing the screen.
	 */
	private void yourscore()
	{
		
		lives--;
		
		_lives.setText("Lives: "+lives);
		
		if(lives<=0)
		{
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        		alertDialog.setTitle("Wrong Answer");
	           	    alertDialog.setMessage("Your score is: "+wynik);
	           	    alertDialog.setButton("Public score", new DialogInterface.OnClickListener() {
	           	        public void onClick(DialogInterface dialog,int which) {
	           	        	win();
	           	        }
	           	    });
	           	    alertDialog.setButton2("Finish", new DialogInterface.OnClickListener() {
	           	        public void onClick(DialogInterface dialog,int which) {
	           	        	finish();
	           	        }
	           	    });
                
	           	    alertDialog.show();
	           	    // Not cancelable, so the back key cannot dismiss it and the player must press
	           	    // one of its buttons.
	           	    alertDialog.setCancelable(false);
		}
		else
		{
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        		alertDialog.setTitle("Wrong Answer");
	           	   
	           	    // With 2 lives left this reads "You have: 2 chances"; with 1 it switches to
	           	    // the last-chance message.
	           	    if(lives>=2)
	           	    {
	           	    	alertDialog.setMessage("You have: "+lives+" chances");
	           	    }
	           	    else
	           	    {
	           	    	alertDialog.setMessage("You have last chance");
	           	    }
	           	    
	           	    // The button only closes the dialog; the round and its picture stay for
	           	    // another try.
	           	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	           	        public void onClick(DialogInterface dialog,int which) {
	           	        	
	           	        }
	           	    });
                
	           	    alertDialog.show();
	           	    alertDialog.setCancelable(false);
		}
		
		
		
	}
	/**
	 * Reached after the 25th correct answer or from the end-of-lives dialog; adds 1000 per
	 * remaining life (2 lives add 2000, none adds nothing), then asks for a name to submit.
	 */
	private void win()
	{
        wynik = wynik+1000*lives;
         		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        		alertDialog.setTitle("Congratulations !");
           	    alertDialog.setMessage("Your score is: "+wynik);
           	    final EditText input = new EditText(this);
                input.setMaxLines(1);
                // Limits the keys accepted in the name field to ASCII letters, digits, hyphen and
                // underscore, while reporting the field as plain text input.
                input.setKeyListener(new NumberKeyListener() {
                	@Override
                	public int getInputType() {
                	    return android.text.InputType.TYPE_CLASS_TEXT;
                	}
					@Override
					protected char[] getAcceptedChars() {
						return "1234567890_qwertyuiopasdfghjklzxcvbnm-_QWERTYUIOPASDFGHJKLZXCVBNM".toCharArray();
					}
           	    });
                alertDialog.setView(input);
           	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
           	        public void onClick(DialogInterface dialog,int which) {
                        
                        // Name, score and correct-answer count travel as query parameters; after
                        // 25 correct answers licznik is 26, so odpowiedzi=25/25.
                        String z = "http://carquiz.example/cars/add.php?name="+input.getText()+"&punkty="+wynik+"&odpowiedzi="+(licznik-1)+"/25";
                        Log.d("LANGUAGE",z);
                        
                        putResult(z);
                        
           	        }
           	    });
           	    
           	    alertDialog.setButton2("Anulu", new DialogInterface.OnClickListener() {
           	        public void onClick(DialogInterface dialog,int which) {
           	        	finish();
           	        }
           	    });
           	    alertDialog.show();
           	    alertDialog.setCancelable(false);
	}
	/**
	 * Starts the next round, or ends the game through win() once licznik passes 25; a round
	 * updates the counter, clears the selection, draws three distinct indices whose pictured car
	 * has no recorded answer, shows that car's image, places the three names on the buttons and
	 * starts the timer.
	 */
	private void odpowiedzi()
	{
		 int max = 25;
		 
		 if(licznik > max)
		 {
			 win();
		 }
		 else
		 {
			 _licznik.setText(""+licznik+"/"+max);
		
		
	     RadioGroup gr = (RadioGroup) findViewById(R.id.radioGroup1);
		 gr.clearCheck();
		 RadioButton _0 = (RadioButton) findViewById(R.id.radio0);
		 RadioButton _1 = (RadioButton) findViewById(R.id.radio1);
		 RadioButton _2 = (RadioButton) findViewById(R.id.radio2);
		 
		 
		 Random generator = new Random();
		    
		    
		    // These first draws are always overwritten, since the loop below runs at least once.
		    wrongIndex1 = generator.nextInt(max);
            correctIndex = generator.nextInt(max);
            wrongIndex2 = generator.nextInt(max);
		    
		    
		    boolean drawing = true;
		    
		    // Draw three distinct cars until the shown one has not been asked yet
		    while(drawing)
		    {
		    	Random generator2 = new Random();
		    	
		    	wrongIndex1 = generator2.nextInt(max);
	            correctIndex = generator2.nextInt(max);
	            wrongIndex2 = generator2.nextInt(max);
	            
	            
	            if(wrongIndex1!=correctIndex && wrongIndex1!=wrongIndex2 && correctIndex!=wrongIndex2)
	            {
	            	// A draw is kept only when the pictured index matches no earlier answer;
	            	// otherwise all three indices are drawn again.
	            	boolean asked = false;
	            	for(Odpowiedz i : odpowiedzi)
	            	{
	            		if(correctIndex== i.car)
	            		{
	            			asked = true;
	            			break;
	            		}
	            	}
	            	if(asked==false)
	            	{
	            		drawing = false;
	            	}
	            }
		    }
	        
	        
	        Log.d("test", "test: a:" + wrongIndex1 + " b:"+ correctIndex + " c:" + wrongIndex2);
	        
	        String x = cars.get(wrongIndex1);
	        String y = cars.get(correctIndex);
	        String z = cars.get(wrongIndex2);
	        
	        przegladarka.setImageBitmap(getBitmapFromAssets(y));
	       
	        x = x.replaceAll("_"," ").replaceAll(".jpg", "");
	        y = y.replaceAll("_"," ").replaceAll(".jpg", "");
	        z = z.replaceAll("_"," ").replaceAll(".jpg", "");
	        
	        Log.d("test", "test: x:" + x + " y:"+ y + " z:" + z);
	        
	        // Which button holds the right name depends on the order of the indices: 3,7,12 puts
	        // it in the middle; 9,2,5 (pictured smallest, wrongIndex2 below wrongIndex1) puts it
	        // first; any other order, such as 2,1,5, puts it last.
	        if(((wrongIndex1 < correctIndex) & (correctIndex < wrongIndex2)))
	        {
            	_0.setText(x);
            	_1.setText(y);
            	_2.setText(z);
	        }
	        else if(((wrongIndex1 > correctIndex) & (correctIndex < wrongIndex2))& (wrongIndex2 < wrongIndex1))
	        {
            	_0.setText(y);
            	_1.setText(z);
            	_2.setText(x);
	        }
	        else
	        {
            	_0.setText(z);
            	_1.setText(x);
            	_2.setText(y);
	        }
	        
	        // Taken after the round is drawn and shown, so the bonus measures only the player's
	        // time.
	        start = System.currentTimeMillis();
	     }
	}
	                                                                      
	/**
	 * Returns null when the asset cannot be opened, after printing the stack trace; setImageBitmap
	 * then shows no image.
	 */
	public Bitmap getBitmapFromAssets(String fileName) {
	    AssetManager am = getAssets();
	    InputStream istr;

	    Bitmap bitmap = null;
	    try {
	        istr = am.open(fileName);
	        bitmap = BitmapFactory.decodeStream(istr);
	        istr.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return bitmap;
	}
	/**
	 * One recorded answer: the index of the pictured car and the name the player chose.
	 */
	class Odpowiedz
	{
		int car;
		String odpowiedz;
		
		Odpowiedz(int _car, String _odpowiedz)
		{
			car = _car;
			odpowiedz = _odpowiedz;
		}
		
	}
	
/**
 * Cancels any earlier upload before starting a new one; a cancelled AsyncTask skips onPostExecute,
 * so only the newest upload opens Top.
 */
private void putResult(String put_score)
{
	if (_putResult != null)
	{
		_putResult.cancel(true);
	}
	    
	_putResult = new PutResult();
	_putResult.execute(put_score );

}

private class PutResult extends AsyncTask<String, Void, String> {
	
	String user_id  = null;
	
	/**
	 * Posts a fixed form pair to the given URL and returns the response body stream on HTTP 200;
	 * any other status is logged and gives null, and any exception is swallowed, also giving null.
	 */
	private InputStream _retrieveStream(String url) { 

		InputStream stream = null;
		Log.d("TEST","InputStream ");
		// Create a new HttpClient and Post Header

        HttpClient client = new DefaultHttpClient();
		
		HttpPost httppost = new HttpPost(url);
		
		 

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            
            nameValuePairs.add(new BasicNameValuePair("test", "test"));
            
           
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.d("TEST","Pobierz nag\ufffd\ufffdwki ");
            // Execute HTTP Post Request
            HttpResponse response = client.execute(httppost);    
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) { 
                Log.d("TEST", "Error " + status + " for URL " + url); 
            } 
            else
            {
            	HttpEntity entity = response.getEntity();
                
                stream = entity.getContent();
            }
            
        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }
		
		return stream;
	}


	
	/**
	 * Runs off the UI thread; returns null once the reply was read and "blad" if reading threw,
	 * keeping the reply text in user_id for the log.
	 */
	@Override
	protected String doInBackground(String... p_url) {


		String res = "blad";
		
		try
		{
		InputStream source = _retrieveStream(p_url[0]);
        user_id = convertStreamToString(source);
		
		Log.d("TEST","source:|||"+ user_id + "||||");
		
		res = null;

		}
		catch(Exception e)
		{

		}
		
		return res;
	}
	
	private ProgressDialog progress = null;
	@Override
	protected void onPreExecute() { 
		// Shown on the UI thread before the request; onDestroy dismisses it through this field if
		// the screen closes first.
		progress = ProgressDialog.show(Game.this,null,"Loading...");
		super.onPreExecute();
	}
	


	/**
	 * The result is ignored: success or failure alike close the progress dialog, open Top and
	 * finish this screen.
	 */
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		
		if(progress!=null)
			progress.dismiss();
		
		Intent i = new Intent(Game.this, Top.class);
		startActivity(i);
		finish();
		
	}
	
	
}
/**
 * Reads the whole stream line by line and joins the lines with no separator, so "a\nb" becomes
 * "ab"; the stream is closed in finally even when reading fails.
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
}
