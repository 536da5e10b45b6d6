/*
 * Drives MainActivity under Robolectric against an HttpServer started for each test. The server
 * answers every path with the HTML fragment stored for it in pages and logs each requested path in
 * fetched. setUp sends the JVM's plain-http traffic to that server through the proxy properties,
 * and only then builds the activity; tearDown clears the properties and stops the server. Each
 * test types a question or taps a view through ask or tap, which both wait on Start.settle, and
 * then checks the views, the latest toast or dialog, the logged paths or the share intent.
 */
package tk.valtatia.valtatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity against pages served by a server inside the test. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Five related-question links, Q1? to Q5; the last has no question mark, which the suggestion
	 * test relies on to get a refusal toast.
	 */
	private static final String RELATED = links("class=\"title_link black\"", "Q1?", "Q2?", "Q3?", "Q4?", "Q5");

	/**
	 * Maps a path to the fragment wrapped in html and body tags; a path with no entry gets an
	 * empty body, not a 404.
	 */
	private final Map<String, String> pages = new HashMap<>();
	/**
	 * Paths in arrival order; tests use it to check which page was asked for, or that no request
	 * was made.
	 */
	private final List<String> fetched = new ArrayList<>();
	private HttpServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// A proxied request carries an absolute URI, but getPath keeps only the path, e.g.
			// /Q/what_is_rain, whatever host the app named.
			fetched.add(path);
			byte[] body = ("<html><body>" + pages.getOrDefault(path, "") + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Clearing these keeps the next test from being routed to this server's port once it is
		// stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * One anchor per text, e.g. links("x", "A", "B") gives <a x>A</a><a x>B</a>.
	 */
	private static String links(String attribute, String... texts) {
		StringBuilder html = new StringBuilder();
		for (String text : texts) {
			html.append("<a ").append(attribute).append(">").append(text).append("</a>");
		}
		return html.toString();
	}

	private TextView view(int id) {
		return activity.findViewById(id);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waiting in settle until the progress dialog is gone means the views hold the finished result
	 * when the test reads them.
	 */
	private void ask(String question) throws InterruptedException {
		((EditText) activity.findViewById(R.id.question)).setText(question);
		activity.findViewById(R.id.ask).performClick();
		Start.settle();
	}

	private void tap(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		Start.settle();
	}

	@Test
	public void startShowsTheScreenWithAnswersHiddenAndTheBanner() {
		assertTrue(activity.findViewById(R.id.question).isShown());
		assertTrue(activity.findViewById(R.id.ask).isShown());
		assertTrue(activity.findViewById(R.id.share).isShown());
		assertTrue(activity.findViewById(R.id.adView).isShown());
		for (int id : new int[] {R.id.answer, R.id.didyoumean, R.id.interested, R.id.firstop, R.id.fifthop}) {
			assertFalse(shown(id));
		}
	}

	@Test
	public void askShowsTheAnswerAndRelatedQuestions() throws Exception {
		// The heading anchor inside answer_text is left out of the shown answer, so only Water
		// falling. remains.
		pages.put("/Q/what_is_rain", "<div class=\"answer_text\"><a class=\"h2heading h2\">Heading</a>Water falling.</div>" + RELATED);
		pages.put("/Q/why_rain", "<div class=\"answer_text\">Clouds.</div>");
		ask("what is rain");
		assertEquals("/Q/what_is_rain", fetched.get(0));
		assertEquals("Water falling.", view(R.id.answer).getText().toString());
		assertTrue(shown(R.id.interested));
		assertEquals("Q1?", view(R.id.firstop).getText().toString());
		assertEquals("Q5", view(R.id.fifthop).getText().toString());
		assertFalse(shown(R.id.adView));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A page with an answer but no related links still shows the answer, with a toast added.
		ask("why rain");
		assertEquals("Clouds.", view(R.id.answer).getText().toString());
		assertEquals("Ask a new question. :)", ShadowToast.getTextOfLatestToast());

		// Only three links here: slot four ends up empty rather than keeping Q4? from the first
		// ask.
		pages.put("/Q/what_is_hail", "<div class=\"answer_text\">Ice.</div>" + links("class=\"title_link black\"", "H1?", "H2?", "H3?"));
		ask("what is hail");
		assertEquals("H3?", view(R.id.thirdop).getText().toString());
		assertEquals("", view(R.id.fourthop).getText().toString());

		// With the server stopped, the proxy port refuses the connection, so the answer view shows
		// R.string.fail and the suggestion slots are hidden.
		server.stop(0);
		ask("what is snow");
		assertEquals(activity.getString(R.string.fail), view(R.id.answer).getText().toString());
		assertFalse(shown(R.id.firstop));
	}

	@Test
	public void anAnswerNamingTheSiteIsNotShown() throws Exception {
		// An answer containing WikiAnswers is hidden even though its page has a full set of
		// related links.
		pages.put("/Q/rain", "<div class=\"answer_text\">See WikiAnswers.</div>" + RELATED);
		ask("rain");
		assertFalse(shown(R.id.answer));
		assertEquals("Please ask in a different way. :)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whoCreatedThisAppIsAnsweredWithoutAFetch() throws Exception {
		// An empty fetched list proves this exact question is answered from R.string.me without
		// any request.
		ask("Who created this app?");
		assertEquals(activity.getString(R.string.me), view(R.id.answer).getText().toString());
		assertTrue(fetched.isEmpty());
	}

	@Test
	public void anEmptyQuestionShowsTheBannerAgain() throws Exception {
		ask("");
		assertEquals("Please insert your question :)", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.adView));
		assertTrue(fetched.isEmpty());
	}

	@Test
	public void withoutAnAnswerSuggestionsOrTheTrickyRetryOrFailure() throws Exception {
		// A page with no answer_text but five related links gives the did-you-mean view, with the
		// links as suggestions.
		pages.put("/Q/rain_cats", RELATED);
		ask("rain cats");
		assertTrue(shown(R.id.didyoumean));
		assertFalse(shown(R.id.answer));
		assertEquals("Q3?", view(R.id.thirdop).getText().toString());

		// With no answer or related links, the links titled Read this answered question are used.
		// They come in pairs and every second one is taken: the 2nd gives R1? and the 10th gives
		// R5?. This case also opens the Tricky Question ! dialog.
		pages.put("/Q/snow", links("title=\"Read this answered question\"", "0", "R1?", "2", "R2?", "4", "R3?", "6", "R4?", "8", "R5?"));
		ask("snow");
		assertEquals("Tricky Question !", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(shown(R.id.interested));
		assertEquals("R1?", view(R.id.firstop).getText().toString());
		assertEquals("R5?", view(R.id.fifthop).getText().toString());

		// Fewer than five related links still give did-you-mean.
		pages.put("/Q/sleet", links("class=\"title_link black\"", "S1?", "S2?"));
		ask("sleet");
		assertTrue(shown(R.id.didyoumean));
		assertEquals("S2?", view(R.id.secondop).getText().toString());

		pages.put("/Q/fog", links("title=\"Read this answered question\"", "0", "F1?", "2", "F2?"));
		ask("fog");
		assertEquals("F2?", view(R.id.secondop).getText().toString());
		assertEquals("", view(R.id.thirdop).getText().toString());

		// No page for hail means an empty body with neither kind of link, so the failure text and
		// toast show.
		ask("hail");
		assertEquals(activity.getString(R.string.fail), view(R.id.answer).getText().toString());
		assertEquals("Sorry. We have no answer on this question.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSuggestionWithAQuestionMarkIsAsked() throws Exception {
		pages.put("/Q/rain", RELATED);
		pages.put("/Q/Q2", "<div class=\"answer_text\">Two.</div>" + RELATED);
		ask("rain");
		tap(R.id.secondop);
		assertEquals("Q2?", ((EditText) activity.findViewById(R.id.question)).getText().toString());
		// The tapped suggestion's request is the second to last one logged, at /Q/Q2.
		assertEquals("/Q/Q2", fetched.get(fetched.size() - 2));
		assertEquals("Two.", view(R.id.answer).getText().toString());

		// Q5 has no question mark, so tapping it is refused with a toast instead of being asked.
		tap(R.id.fifthop);
		assertEquals("Sorry, this is no question. Try another :)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheLinkThenTheAnswer() throws Exception {
		// Share starts a chooser whose EXTRA_INTENT holds the plain-text send intent; before any
		// answer its text is the download message.
		tap(R.id.share);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Free App Download"));

		pages.put("/Q/rain", "<div class=\"answer_text\">Water.</div>" + RELATED);
		ask("rain");
		tap(R.id.share);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("You asked: rain?\nAnswer: Water.\n"));
	}
}
