/*
 * Answers a typed question by turning it into a page address on a question-and-answer site,
 * fetching that page with Jsoup on background tasks, and showing the scraped answer along with up
 * to five related or suggested questions the user can tap to ask next. The ask button builds url
 * and starts Description, whose result picks the next task: WantMore when an answer was found,
 * otherwise YouWant, then WhatGoes through Fail, with the fail flag marking the second miss. All
 * tasks share the url, desc, value and youwant1..5 fields and the single progress dialog that
 * Description creates and the later tasks dismiss, so Description must start every chain. The
 * share button sends either the last question and answer or a plain invite text.
 */
package tk.valtatia.valtatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends Activity {
	/**
	 * url is the page the next task fetches, value is the question as asked and reused in the
	 * share text, and desc is the scraped answer, null or empty when there is none. who and who1
	 * are two phrasings, matched ignoring case, that are answered from a string resource without
	 * any fetch.
	 */
	private String url,value, desc, youwant1, youwant2, youwant3, youwant4, youwant5,who="who created this app",who1="who created this app?";
	/**
	 * Word counts used by the loops that join a question's words into url.
	 */
	private int number, youwantnumber;
	private String[] words,youwantquestion;
	/**
	 * Stays false until WhatGoes also finds nothing; Fail() reads it to choose between trying
	 * WhatGoes and giving up.
	 */
	private boolean fail =false;
	private TextView answer, didyoumean, interest, firstop, secondop, thirdop,fourthop,fifthop;
	private ImageButton ask;
	private EditText question;

	private ImageView share;

	private AdView adView;

	/**
	 * Created anew by each Description run and reused by the tasks that follow it; WhatGoes only
	 * retitles it, so it depends on Description having run first.
	 */
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		answer = findViewById(R.id.answer);
		didyoumean=findViewById(R.id.didyoumean);
		interest=findViewById(R.id.interested);
		firstop=findViewById(R.id.firstop);
		secondop=findViewById(R.id.secondop);
		thirdop=findViewById(R.id.thirdop);
		fourthop=findViewById(R.id.fourthop);
		fifthop=findViewById(R.id.fifthop);
		// Result views stay hidden until a task fills them, so an empty layout shows only the
		// input and the ad.
		answer.setVisibility(View.INVISIBLE);
		didyoumean.setVisibility(View.INVISIBLE);
		interest.setVisibility(View.INVISIBLE);
		firstop.setVisibility(View.INVISIBLE);
		secondop.setVisibility(View.INVISIBLE);
		thirdop.setVisibility(View.INVISIBLE);
		fourthop.setVisibility(View.INVISIBLE);
		fifthop.setVisibility(View.INVISIBLE);
		ask = findViewById(R.id.ask);
		question = findViewById(R.id.question);

		share = findViewById(R.id.share);


		// ASK BUTTON
		ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared on each new question so it gets the WhatGoes fallback again even if the
				// last one gave up.
				fail=false;
				adView.setVisibility(View.INVISIBLE);
				answer.setVisibility(View.INVISIBLE);
				didyoumean.setVisibility(View.INVISIBLE);
				interest.setVisibility(View.INVISIBLE);
				firstop.setVisibility(View.INVISIBLE);
				secondop.setVisibility(View.INVISIBLE);
				thirdop.setVisibility(View.INVISIBLE);
				fourthop.setVisibility(View.INVISIBLE);
				fifthop.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(question.getWindowToken(), 0);
				// Each result view gets a scrolling movement method and is scrolled back to the
				// top, so a long text left over from the last question is not shown half-scrolled.
				firstop .setMovementMethod(new ScrollingMovementMethod());
				firstop .scrollTo(0, 0);
				secondop.setMovementMethod(new ScrollingMovementMethod());
				secondop.scrollTo(0, 0);
				thirdop .setMovementMethod(new ScrollingMovementMethod());
				thirdop .scrollTo(0, 0);
				fourthop .setMovementMethod(new ScrollingMovementMethod());
				fourthop.scrollTo(0, 0);
				fifthop .setMovementMethod(new ScrollingMovementMethod());
				fifthop.scrollTo(0, 0);
				answer.setMovementMethod(new ScrollingMovementMethod());
				answer.scrollTo(0, 0); 
				value = question.getText().toString();

				// Empty input starts no task; it only shows a toast and brings the ad back.
				if (value != null && value.length() != 0) {

					// These two phrasings are answered locally, so no page is fetched and no
					// suggestions appear.
					if(value.equalsIgnoreCase(who) || value.equalsIgnoreCase(who1)){
						answer.setVisibility(View.VISIBLE);
						answer.setText(R.string.me);
					}
					else{
					// For "what is love" the split gives 3 words and the loop yields the base
					// address plus what_is_love. Two spaces in a row give an empty word, so "a  b"
					// becomes a__b, while trailing spaces are dropped by split.
					number = value.split(" ").length;
					words = value.split(" ");
					url = "http://wiki.answers.com/Q/";

					// Join the words with underscores to form the question URL
					for (int i = 0; i < number; i++) {
						if (i == number - 1) {
							url = url + words[i];
						} else {
							url = url + words[i] + "_";
						}
					}
					// The task runs in the background, so the click handler returns at once.
					new Description().execute();
					}

				} else {
					Toast.makeText(MainActivity.this,
							"Please insert your question :)",
							Toast.LENGTH_LONG).show();
					adView.setVisibility(View.VISIBLE);
				}
			}

		});


		// SHARE
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no answer yet, or after a failed fetch cleared desc, only the app invite is
				// shared.
				if(desc == null || desc.length() == 0){
					Intent ShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					ShareIntent.setType("text/plain");
					ShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Free App Download for Android: Ask Me\nhttps://play.google.com/store/apps/details?id=tk.valtatia.valtatia");
					startActivity(Intent.createChooser(ShareIntent,"Share this App with your friends. :)"));
				}
				else if(desc != null && desc.length() != 0){
					Intent ShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					ShareIntent.setType("text/plain");
					// Pairs value with desc, both from the latest question, whether it was typed
					// or picked from an option.
					ShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "You asked: "+value+"?\n"+"Answer: "+desc+"\n"+"Free App Download for Android: Ask Me\nhttps://play.google.com/store/apps/details?id=tk.valtatia.valtatia");
					startActivity(Intent.createChooser(ShareIntent,"Share this answer with your friends. :)"));
				}
			}
		});
	}





	// GET DESCRIPTION ASYNTASK
	private class Description extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog per run; every path that ends a chain dismisses this one.
			mProgressDialog = new ProgressDialog(MainActivity.this);
			mProgressDialog.setTitle("Getting Answer");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Document doc = Jsoup.connect(url).get();
				// text() joins all matching answer blocks, so several answers on one page become a
				// single string.
				Elements details = doc.select("div.answer_text ");
				Elements link=doc.select("a[class=h2heading h2]");
				// Any of these heading links inside the answer blocks drop out of desc, because
				// details.text() reads the document after the removal.
				link.remove();
				desc = details.text();


			} catch (IOException e) {
				e.printStackTrace();
				// A failed fetch leaves no answer, so the last question's answer is neither shown
				// nor shared for this one.
				desc = null;
			}

			return null;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Void result) {

			// Three outcomes: a usable answer, an answer that names the site itself, or nothing,
			// which moves on to suggestions.
			if (desc != null && desc.length() != 0) {
				// Such text is treated as no real answer; the dialog is closed and no suggestions
				// are fetched.
				if(desc.contains("Wikianswers") || desc.contains("Answers.com") || desc.contains("WikiAnswers")){
					mProgressDialog.dismiss();
					Toast.makeText(MainActivity.this, "Please ask in a different way. :)", Toast.LENGTH_LONG).show();
				}
				else{
				answer.setVisibility(View.VISIBLE);
				answer.setText(desc);
				// WantMore fetches the same url again, and the dialog stays up until it finishes.
				new WantMore().execute();
				}
			}
			else{
				// The dialog is left open for YouWant and, if needed, WhatGoes.
				new YouWant().execute();
			}

		}
	}




	// ANSWER FOUND.. LOAD RELATED QUESTIONS
	private class WantMore extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Document doc = Jsoup.connect(url).get();
				// Related-question links; the first five fill the five option views, and any that the page
				// lacks are left empty.
				Elements more = doc.select("a[class=title_link black]");
				if(more != null && !more.isEmpty()){
					// Jsoup's eq on an index past the end gives an empty selection, whose text is
					// empty, so a page with two links fills youwant1 and youwant2 and leaves the
					// rest empty.
					youwant1 = more.eq(0).text();
					youwant2 = more.eq(1).text();
					youwant3 = more.eq(2).text();
					youwant4 = more.eq(3).text();
					youwant5 = more.eq(4).text();
				}
				else{
					youwant1 = "";
					youwant2 = "";
					youwant3 = "";
					youwant4 = "";
					youwant5 = "";

				}
			} catch (IOException e) {
				e.printStackTrace();
				// No suggestions on a failed fetch, rather than the last question's.
				youwant1 = "";
			}
			return null;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Void result) {
			// Only youwant1 is checked, so the later option views may be shown with empty text.
			if (youwant1 != null && youwant1.length() != 0) {
				interest.setVisibility(View.VISIBLE);
				firstop.setVisibility(View.VISIBLE);
				secondop.setVisibility(View.VISIBLE);
				thirdop.setVisibility(View.VISIBLE);
				fourthop.setVisibility(View.VISIBLE);
				fifthop.setVisibility(View.VISIBLE);
				firstop.setText(youwant1);
				secondop.setText(youwant2);
				thirdop.setText(youwant3);
				fourthop.setText(youwant4);
				fifthop.setText(youwant5);
				mProgressDialog.dismiss();
				// Registering again replaces the earlier listeners; they read the youwant fields
				// only when clicked, so they always follow the latest suggestions.
				setOptionListeners();

			}

			else{
				Toast.makeText(MainActivity.this, "Ask a new question. :)", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Gives each of the five option views a click handler that asks its suggestion as a new
	 * question. Text containing a question mark is turned into url the same way as typed input,
	 * copied into value and the question field, and sent through Description; any other text only
	 * shows a toast.
	 */
	private void setOptionListeners(){

		firstop.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// An empty option or a plain title without a question mark fails this check and
				// starts no fetch.
				if(youwant1.contains("?")){
					youwantnumber = youwant1.split(" ").length;
					youwantquestion = youwant1.split(" ");
					url = "http://wiki.answers.com/Q/";

					for (int i = 0; i < youwantnumber; i++) {
						if (i == youwantnumber - 1) {
							url = url + youwantquestion[i];
						} else {
							url = url + youwantquestion[i] + "_";
						}
					}
					value=youwant1;
					firstop.scrollTo(0, 0);
					secondop.scrollTo(0, 0);
					thirdop.scrollTo(0, 0);
					fourthop.scrollTo(0, 0);
					fifthop.scrollTo(0, 0);
					answer.scrollTo(0, 0);
					// Putting the suggestion in the input box means a later press of the ask
					// button repeats it.
					question.setText(youwant1);
					didyoumean.setVisibility(View.INVISIBLE);
					// Starts a fresh chain with its own progress dialog, just like the ask button.
					new Description().execute();

				}
				else{
					Toast.makeText(MainActivity.this, "Sorry, this is no question. Try another :)", Toast.LENGTH_LONG).show();
				}
			}});

		// Same steps as the first option, using youwant2.
		secondop.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(youwant2.contains("?")){
					youwantnumber = youwant2.split(" ").length;
					youwantquestion = youwant2.split(" ");
					url = "http://wiki.answers.com/Q/";

					for (int i = 0; i < youwantnumber; i++) {
						if (i == youwantnumber - 1) {
							url = url + youwantquestion[i];
						} else {
							url = url + youwantquestion[i] + "_";
						}
					}
					value=youwant2;
					firstop.scrollTo(0, 0);
					secondop.scrollTo(0, 0);
					thirdop.scrollTo(0, 0);
					fourthop.scrollTo(0, 0);
					fifthop.scrollTo(0, 0);
					answer.scrollTo(0, 0);
					question.setText(youwant2);
					didyoumean.setVisibility(View.INVISIBLE);
					new Description().execute();

				}
				else{
					Toast.makeText(MainActivity.this, "Sorry, this is no question. Try another :)", Toast.LENGTH_LONG).show();
				}
			}});

		// Same steps, using youwant3.
		thirdop.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(youwant3.contains("?")){
					youwantnumber = youwant3.split(" ").length;
					youwantquestion = youwant3.split(" ");
					url = "http://wiki.answers.com/Q/";

					for (int i = 0; i < youwantnumber; i++) {
						if (i == youwantnumber - 1) {
							url = url + youwantquestion[i];
						} else {
							url = url + youwantquestion[i] + "_";
						}
					}
					value=youwant3;
					firstop.scrollTo(0, 0);
					secondop.scrollTo(0, 0);
					thirdop.scrollTo(0, 0);
					fourthop.scrollTo(0, 0);
					fifthop.scrollTo(0, 0);
					answer.scrollTo(0, 0);
					question.setText(youwant3);
					didyoumean.setVisibility(View.INVISIBLE);
					new Description().execute();

				}
				else{
					Toast.makeText(MainActivity.this, "Sorry, this is no question. Try another :)", Toast.LENGTH_LONG).show();
				}
			}});

		// Same steps, using youwant4.
		fourthop.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(youwant4.contains("?")){
					youwantnumber = youwant4.split(" ").length;
					youwantquestion = youwant4.split(" ");
					url = "http://wiki.answers.com/Q/";

					for (int i = 0; i < youwantnumber; i++) {
						if (i == youwantnumber - 1) {
							url = url + youwantquestion[i];
						} else {
							url = url + youwantquestion[i] + "_";
						}
					}
					value=youwant4;
					firstop.scrollTo(0, 0);
					secondop.scrollTo(0, 0);
					thirdop.scrollTo(0, 0);
					fourthop.scrollTo(0, 0);
					fifthop.scrollTo(0, 0);
					answer.scrollTo(0, 0);
					question.setText(youwant4);
					didyoumean.setVisibility(View.INVISIBLE);
					new Description().execute();

				}
				else{
					Toast.makeText(MainActivity.this, "Sorry, this is no question. Try another :)", Toast.LENGTH_LONG).show();
				}
			}});

		// Same steps, using youwant5.
		fifthop.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(youwant5.contains("?")){
					youwantnumber = youwant5.split(" ").length;
					youwantquestion = youwant5.split(" ");
					url = "http://wiki.answers.com/Q/";

					for (int i = 0; i < youwantnumber; i++) {
						if (i == youwantnumber - 1) {
							url = url + youwantquestion[i];
						} else {
							url = url + youwantquestion[i] + "_";
						}
					}
					value=youwant5;
					firstop.scrollTo(0, 0);
					secondop.scrollTo(0, 0);
					thirdop.scrollTo(0, 0);
					fourthop.scrollTo(0, 0);
					fifthop.scrollTo(0, 0);
					answer.scrollTo(0, 0);
					question.setText(youwant5);
					didyoumean.setVisibility(View.INVISIBLE);
					new Description().execute();

				}
				else{
					Toast.makeText(MainActivity.this, "Sorry, this is no question. Try another :)", Toast.LENGTH_LONG).show();
				}
			}});


	}

	// First failure tries the alternative lookup; the second gives up
	private void Fail(){
		// Reached from YouWant with fail still false, and from WhatGoes after it has set fail to
		// true.
		if(fail==false){
			new WhatGoes().execute();
		}
		else{
			// Giving up is the only place that shows the fail string in the answer view.
			answer.setVisibility(View.VISIBLE);
			answer.setText(R.string.fail);
			mProgressDialog.dismiss();
			Toast.makeText(MainActivity.this, "Sorry. We have no answer on this question.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Scrapes the same related-question links as WantMore, but shows them under the did-you-mean
	 * heading and calls Fail instead of a toast when there are none.
	 */
	private class YouWant extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		try {
			Document doc = Jsoup.connect(url).get();
			Elements more = doc.select("a[class=title_link black]");
			if(more != null && !more.isEmpty()){
				youwant1 = more.eq(0).text();
				youwant2 = more.eq(1).text();
				youwant3 = more.eq(2).text();
				youwant4 = more.eq(3).text();
				youwant5 = more.eq(4).text();
			}
			else{
				youwant1 = "";
				youwant2 = "";
				youwant3 = "";
				youwant4 = "";
				youwant5 = "";

			}
		} catch (IOException e) {
			e.printStackTrace();
			youwant1 = "";
		}
		return null;
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onPostExecute(Void result) {
		if (youwant1 != null && youwant1.length() != 0) {
			// The did-you-mean heading marks these as alternatives to an unanswered question,
			// unlike the interest heading used after an answer.
			didyoumean.setVisibility(View.VISIBLE);
			firstop.setVisibility(View.VISIBLE);
			secondop.setVisibility(View.VISIBLE);
			thirdop.setVisibility(View.VISIBLE);
			fourthop.setVisibility(View.VISIBLE);
			fifthop.setVisibility(View.VISIBLE);
			firstop.setText(youwant1);
			secondop.setText(youwant2);
			thirdop.setText(youwant3);
			fourthop.setText(youwant4);
			fifthop.setText(youwant5);
			mProgressDialog.dismiss();
			setOptionListeners();

		}

		else{
			// The dialog stays open, since Fail either starts WhatGoes or dismisses it.
			Fail();
		}

	}
}

/**
 * Last fallback: reads links by their title attribute instead of their class, and takes every
 * second match.
 */
private class WhatGoes extends AsyncTask<Void, Void, Void> {
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only retitles the dialog that Description left open; no new dialog is created, so this
		// task must follow Description.
		mProgressDialog.setTitle("Tricky Question !");
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Document doc = Jsoup.connect(url).get();
			// Match by title attribute, a different set of links from the class selector the other
			// tasks use.
			Elements more = doc.select("a[title=Read this answered question]");
			if(more != null && !more.isEmpty()){
				// Takes every second match, from the second one on (indices 1, 3, 5, 7, 9), as the
				// five suggestions; any that the page lacks are left empty.
				youwant1 = more.eq(1).text();
				youwant2 = more.eq(3).text();
				youwant3 = more.eq(5).text();
				youwant4 = more.eq(7).text();
				youwant5 = more.eq(9).text();
			}
			else{
				youwant1 = "";
				youwant2 = "";
				youwant3 = "";
				youwant4 = "";
				youwant5 = "";

			}
		} catch (IOException e) {
			e.printStackTrace();
			youwant1 = "";
		}
		return null;
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onPostExecute(Void result) {
		if (youwant1 != null && youwant1.length() != 0) {
			interest.setVisibility(View.VISIBLE);
			firstop.setVisibility(View.VISIBLE);
			secondop.setVisibility(View.VISIBLE);
			thirdop.setVisibility(View.VISIBLE);
			fourthop.setVisibility(View.VISIBLE);
			fifthop.setVisibility(View.VISIBLE);
			firstop.setText(youwant1);
			secondop.setText(youwant2);
			thirdop.setText(youwant3);
			fourthop.setText(youwant4);
			fifthop.setText(youwant5);
			mProgressDialog.dismiss();
			setOptionListeners();
		}

		else{
			// Setting the flag before calling Fail makes it take the give-up branch; without it
			// Fail would start WhatGoes again and repeat the same empty fetch with no end.
			fail=true;
			Fail();
		}

	}
}


}
