/*
 * Drives the app's user journeys under Robolectric from the start screen, checking visible views,
 * toasts, dialogs and loaded URLs. The tests share the userLogin preferences, seeded through save,
 * and ScriptLog's list of evaluated scripts, which is emptied before each test. Moves between
 * screens go through next, which idles the main looper and builds the screen that the current one
 * started. Portal pages are played by calling the WebViewClient's callbacks by hand, and the
 * delayed error dialog is forced by running its timer task.
 */
package com.vellato.com.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The jobs of the app, each run from its start screen as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppJobsTest.ScriptLog.class)
public class AppJobsTest {

	/**
	 * Base of every page URL the tests expect; login/, home/, register/ and recover/ follow it.
	 */
	static final String PORTAL = "https://vtu-portal.example/mobile/";

	/** Keeps every script that a WebView evaluates, not only the last. */
	@Implements(WebView.class)
	public static class ScriptLog extends ShadowWebView {
		/**
		 * The list is static, so it outlives any one WebView and test. clearScripts empties it so
		 * that indices 0 to 2 refer to the current test's scripts.
		 */
		static final List<String> scripts = new ArrayList<>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			// The script is recorded before delegating, so the base shadow still handles it and
			// its callback.
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the tests seed and check. Keys phone and pass hold the saved login, and
	 * an empty pass means there is none.
	 */
	private final SharedPreferences userLogin = app.getSharedPreferences("userLogin", Context.MODE_PRIVATE);

	@Before
	public void clearScripts() {
		ScriptLog.scripts.clear();
	}

	private void save(String phone, String pass) {
		// commit writes synchronously, so an activity built right afterwards sees the values.
		userLogin.edit().putString("phone", phone).putString("pass", pass).commit();
	}

	private void offline() {
		// A null active network makes SketchwareUtil.isConnected return false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Runs posted work first, so a startActivity queued on the main looper has happened before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Removes the intent from the queue of started activities, so successive calls see
		// successive starts. When nothing was started this is null, and the test fails on
		// getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen as the start screen opens it: by itself with a saved login, else through Login. */
	private LoginActivity openLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty pass means no saved login, so the test presses Login itself. With a login
		// saved, the start screen is expected to forward without a click.
		if (userLogin.getString("pass", "").isEmpty()) {
			main.findViewById(R.id.login).performClick();
		}
		return next(main, LoginActivity.class);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void assertVisible(Activity activity, boolean visible, int... ids) {
		for (int id : ids) {
			assertEquals(visible, shown(activity, id));
		}
	}

	private String loaded(Activity activity, int id) {
		// Returns null when nothing has been loaded, which the tests assert after a rejected
		// password or with no network.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	/** Plays the portal: logWeb shows the page at url, from its start to its end. */
	private void portalShows(LoginActivity login, String url) {
		WebView web = login.findViewById(R.id.logWeb);
		// Robolectric's WebView fetches no pages, so the test plays onPageStarted and
		// onPageFinished by hand on whatever client the screen set.
		WebViewClient client = shadowOf(web).getWebViewClient();
		web.loadUrl(url);
		client.onPageStarted(web, url, null);
		assertEquals("Validating...", text(login, R.id.saveLoginButton));
		client.onPageFinished(web, url);
		assertEquals("Loading Dashboard.....", text(login, R.id.loginButton));
		// Index 2 is the submit click, which comes after the phone and password fill scripts at
		// indices 0 and 1.
		assertEquals("document.getElementById('submit-btn').click();", ScriptLog.scripts.get(2));
	}

	/** The task that shows the error dialog 50 s after a page that isn't the dashboard. */
	private TimerTask errorTask(LoginActivity login) throws Exception {
		// Reads the screen's timer field, which is expected to hold the pending error task.
		// setAccessible lets reflection read it whatever its access modifier.
		Field field = LoginActivity.class.getDeclaredField("timer");
		field.setAccessible(true);
		return (TimerTask) field.get(login);
	}

	/** Runs that error dialog now. */
	private AlertDialog errorDialog(LoginActivity login) throws Exception {
		TimerTask task = errorTask(login);
		// The task is cancelled first so that its scheduled run cannot show a second dialog later,
		// and then it runs at once on the test thread.
		task.cancel();
		task.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading Error.", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void startScreenOpensLoginAndRegisterAndBackCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main, R.id.circleimageview1) && shown(main, R.id.textview3));
		assertEquals("Login", text(main, R.id.login));
		click(main, R.id.login);
		next(main, LoginActivity.class);
		// The Login start was already consumed by next, so this next sees only the Register start.
		click(main, R.id.register);
		assertEquals(PORTAL + "register/", loaded(next(main, RegistrationActivity.class), R.id.webview1));
		// Back on the start screen is expected to finish it, which closes the app.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedLoginForwardsToLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved login, the start screen starts nothing by itself.
		assertNull(shadowOf(main).getNextStartedActivity());
		save("08030000000", "secret");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, LoginActivity.class);
	}

	@Test
	public void loginScreenShowsFormOrSavedLoginMode() {
		LoginActivity login = openLogin();
		// Without a saved login, the phone and password form and the create-account link show. The
		// saved-password field, login button, fingerprint area and sign-out stay hidden.
		assertVisible(login, true, R.id.phoneNumber, R.id.password, R.id.saveLoginButton, R.id.textCreateAc);
		assertVisible(login, false, R.id.getPass, R.id.loginButton, R.id.fingerprintBg, R.id.textSign);
		save("08030000000", "secret");
		login = openLogin();
		// With a login saved, the opposite set shows.
		assertVisible(login, true, R.id.getPass, R.id.loginButton, R.id.fingerprintBg, R.id.textSign);
		assertVisible(login, false, R.id.phoneNumber, R.id.password, R.id.saveLoginButton, R.id.createAccBg);
	}

	@Test
	public void firstLoginChecksFieldsAndNetworkThenLoadsPortalAndSaves() {
		LoginActivity login = openLogin();
		click(login, R.id.saveLoginButton);
		// Empty fields are expected to raise this toast.
		assertEquals("Please enter login details.", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.phoneNumber)).setText("08030000000");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		click(login, R.id.saveLoginButton);
		// A valid entry loads the login page and saves both fields before any portal answer.
		assertEquals(PORTAL + "login/", loaded(login, R.id.logWeb));
		assertEquals("08030000000", userLogin.getString("phone", ""));
		assertEquals("secret", userLogin.getString("pass", ""));
		// Offline, the same press gives a toast instead.
		offline();
		click(login, R.id.saveLoginButton);
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portalHomePageOpensDashboard() throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.phoneNumber)).setText("08030000000");
		((EditText) login.findViewById(R.id.password)).setText("it's \"secret\"");
		click(login, R.id.saveLoginButton);
		portalShows(login, PORTAL + "login/");
		// Showing the home page stands for the portal accepting the login.
		portalShows(login, PORTAL + "home/");
		// TimerTask.cancel returns false unless it stops a pending run, so false shows that the
		// error task is no longer waiting once the dashboard shows.
		assertFalse("the dashboard cancels the pending error", errorTask(login).cancel());
		assertEquals(Arrays.asList(
				"document.getElementById('phonelogin').value=\"08030000000\";",
				"document.getElementById('passwordlogin').value=\"it's \\\"secret\\\"\";"),
				ScriptLog.scripts.subList(0, 2));
		assertEquals(PORTAL + "home/", loaded(next(login, Web2Activity.class), R.id.webview1));
	}

	@Test
	public void portalErrorOnFirstLoginClearsSavedLogin() throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.phoneNumber)).setText("08030000000");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		click(login, R.id.saveLoginButton);
		portalShows(login, PORTAL + "login/");
		AlertDialog dialog = errorDialog(login);
		// On a first login, the timeout message blames the login details.
		assertEquals("Please Check Your Login Details.", shadowOf(dialog).getMessage().toString());
		// The neutral button reopens the login screen and, in this case, clears the saved
		// password.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		next(login, LoginActivity.class);
		assertEquals("", userLogin.getString("pass", ""));
	}

	@Test
	public void portalErrorWithSavedLoginKeepsIt() throws Exception {
		save("08030000000", "secret");
		LoginActivity login = openLogin();
		portalShows(login, PORTAL + "login/");
		// The fill script takes the password from the saved login, with no field typed.
		assertEquals("document.getElementById('passwordlogin').value=\"secret\";", ScriptLog.scripts.get(1));
		AlertDialog dialog = errorDialog(login);
		// With a saved login, the same timeout blames the connection, and the saved login survives
		// the retry.
		assertEquals("Could Not Connect To The Internet!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		next(login, LoginActivity.class);
		assertEquals("secret", userLogin.getString("pass", ""));
	}

	@Test
	public void savedPasswordLoginChecksPasswordAndNetwork() {
		save("08030000000", "secret");
		LoginActivity login = openLogin();
		EditText getPass = login.findViewById(R.id.getPass);
		getPass.setText("guess");
		click(login, R.id.loginButton);
		// A wrong password gives a toast and loads nothing.
		assertEquals("Incorrect Password 🔑", ShadowToast.getTextOfLatestToast());
		assertNull(loaded(login, R.id.logWeb));
		getPass.setText("secret");
		click(login, R.id.loginButton);
		assertEquals(PORTAL + "login/", loaded(login, R.id.logWeb));
		offline();
		click(login, R.id.loginButton);
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fingerprintTakesSavedPasswordAndLoadsPortal() {
		save("08030000000", "secret");
		LoginActivity login = openLogin();
		click(login, R.id.thumb);
		// Lets the prompt appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Authentication", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		// Delivers the success callback, which is expected to copy the saved password into the
		// field and load the login page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("secret", text(login, R.id.getPass));
		assertEquals(PORTAL + "login/", loaded(login, R.id.logWeb));
	}

	@Test
	public void fingerprintOfflineShowsMessage() {
		save("08030000000", "secret");
		LoginActivity login = openLogin();
		// Offline before the prompt, a successful scan must give a toast and load nothing.
		offline();
		click(login, R.id.thumb);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		assertNull(loaded(login, R.id.logWeb));
	}

	@Test
	public void signOutClearsSavedLoginAndOpensStartScreen() {
		save("08030000000", "secret");
		LoginActivity login = openLogin();
		click(login, R.id.textSign);
		// Every key is gone, not just pass.
		assertTrue(userLogin.getAll().isEmpty());
		next(login, MainActivity.class);
	}

	@Test
	public void forgotPasswordOpensRecoveryPage() {
		LoginActivity login = openLogin();
		click(login, R.id.textview8);
		assertEquals(PORTAL + "recover/", loaded(next(login, RecoverActivity.class), R.id.webview1));
	}

	@Test
	public void createAccountOpensRegistrationPage() {
		LoginActivity login = openLogin();
		click(login, R.id.textCreateAc);
		assertEquals(PORTAL + "register/", loaded(next(login, RegistrationActivity.class), R.id.webview1));
	}

	@Test
	public void backOnLoginScreenClosesApp() {
		LoginActivity login = openLogin();
		login.onBackPressed();
		// Back on the login screen is expected to finish it.
		assertTrue(login.isFinishing());
	}
}
