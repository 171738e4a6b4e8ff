/*
 * Runs login against a web portal by loading its login page in a WebView and filling and
 * submitting the form with JavaScript. onStart picks one of two modes from the "userLogin"
 * preferences. With credentials missing it shows phone and password fields plus saveLoginButton.
 * With both stored it shows getPass, loginButton and the fingerprint option. Both buttons and a
 * successful biometric prompt load the same page. onPageFinished then opens Web2Activity once the
 * URL contains "home", or schedules a 50-second error dialog. The Intent move is reused for every
 * navigation, and _timer is cancelled in onDestroy.
 */
package com.vellato.com.ng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class LoginActivity extends AppCompatActivity {
	
	/**
	 * The one Timer that every delayed error dialog is scheduled on; once onDestroy cancels it, it
	 * cannot schedule tasks again.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout background;
	private ScrollView vscroll1;
	private LinearLayout formbg;
	private LinearLayout logtextbg;
	private EditText phoneNumber;
	private EditText password;
	private EditText getPass;
	private LinearLayout space;
	private LinearLayout buttonBackground;
	private LinearLayout fingerprintBg;
	private LinearLayout createAccBg;
	private LinearLayout linear16;
	private LinearLayout linear15;
	private WebView logWeb;
	private ImageView imageview1;
	private TextView textview9;
	private TextView textview8;
	private Button loginButton;
	private Button saveLoginButton;
	private ImageView thumb;
	private TextView textUser;
	private TextView textCreateAc;
	private TextView textSign;
	
	/**
	 * Holds the most recently scheduled error task, so that reaching a "home" page can cancel it
	 * before it fires.
	 */
	private TimerTask timer;
	private RequestNetwork Internet;
	private RequestNetwork.RequestListener _Internet_request_listener;
	private AlertDialog.Builder dialogue;
	/**
	 * One Intent shared by every navigation; setClass retargets it just before each startActivity.
	 */
	private Intent move = new Intent();
	private SharedPreferences saveData;
	/**
	 * Stores the "phone" and "pass" keys that decide the mode in onStart and supply the page's
	 * values in stored mode.
	 */
	private SharedPreferences userLogin;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		background = (LinearLayout) findViewById(R.id.background);
		vscroll1 = (ScrollView) findViewById(R.id.vscroll1);
		formbg = (LinearLayout) findViewById(R.id.formbg);
		logtextbg = (LinearLayout) findViewById(R.id.logtextbg);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		password = (EditText) findViewById(R.id.password);
		getPass = (EditText) findViewById(R.id.getPass);
		space = (LinearLayout) findViewById(R.id.space);
		buttonBackground = (LinearLayout) findViewById(R.id.buttonBackground);
		fingerprintBg = (LinearLayout) findViewById(R.id.fingerprintBg);
		createAccBg = (LinearLayout) findViewById(R.id.createAccBg);
		linear16 = (LinearLayout) findViewById(R.id.linear16);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		logWeb = (WebView) findViewById(R.id.logWeb);
		// JavaScript must be on because onPageFinished fills and submits the page through
		// evaluateJavascript.
		logWeb.getSettings().setJavaScriptEnabled(true);
		logWeb.getSettings().setSupportZoom(true);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview9 = (TextView) findViewById(R.id.textview9);
		textview8 = (TextView) findViewById(R.id.textview8);
		loginButton = (Button) findViewById(R.id.loginButton);
		saveLoginButton = (Button) findViewById(R.id.saveLoginButton);
		thumb = (ImageView) findViewById(R.id.thumb);
		textUser = (TextView) findViewById(R.id.textUser);
		textCreateAc = (TextView) findViewById(R.id.textCreateAc);
		textSign = (TextView) findViewById(R.id.textSign);
		userLogin = getSharedPreferences("userLogin", Activity.MODE_PRIVATE);
		Internet = new RequestNetwork(this);
		dialogue = new AlertDialog.Builder(this);
		saveData = getSharedPreferences("saveData", Activity.MODE_PRIVATE);
		
		// Each page load flips both button labels to a progress text, and each finished page
		// repeats the fill-and-submit sequence below.
		logWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
				loginButton.setText("Validating...");
				saveLoginButton.setText("Validating...");
				super.onPageStarted(_view, _url, _favicon);
			}
			
			@Override
			public void onPageFinished(WebView _view, String _url) {
				// Values are passed as quoted JS string literals
				if (getPass.getVisibility() == View.GONE) {
					logWeb.evaluateJavascript("document.getElementById('phonelogin').value=" + JSONObject.quote(phoneNumber.getText().toString()) + ";", null);
					logWeb.evaluateJavascript("document.getElementById('passwordlogin').value=" + JSONObject.quote(password.getText().toString()) + ";", null);
				}
				else {
					logWeb.evaluateJavascript("document.getElementById('phonelogin').value=" + JSONObject.quote(userLogin.getString("phone", "")) + ";", null);
					logWeb.evaluateJavascript("document.getElementById('passwordlogin').value=" + JSONObject.quote(userLogin.getString("pass", "")) + ";", null);
				}
				// Submit is clicked on every finished page, including the page loaded after a
				// successful submit.
				logWeb.evaluateJavascript("document.getElementById('submit-btn').click();", null);
				saveLoginButton.setText("Loading Dashboard.....");
				loginButton.setText("Loading Dashboard.....");
				// The URL tested is that of the page that just finished. A successful submit loads
				// another page, and its onPageFinished reaches this check again.
				if (logWeb.getUrl().contains("home")) {
					if (timer != null) {
						timer.cancel();
					}
					move.setClass(getApplicationContext(), Web2Activity.class);
					startActivity(move);
				}
				else {
					// In first-login mode the timeout blames the login details and clears the
					// stored credentials; in stored mode it blames the connection and keeps them.
					if (getPass.getVisibility() == View.GONE) {
						timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialogue.setTitle("Loading Error.");
										dialogue.setMessage("Please Check Your Login Details.");
										dialogue.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface _dialog, int _which) {
												// With the keys cleared, the restarted
												// LoginActivity's onStart shows the first-login form
												// again.
												userLogin.edit().clear().apply();
												move.setClass(getApplicationContext(), LoginActivity.class);
												startActivity(move);
											}
										});
										dialogue.create().show();
									}
								});
							}
						};
						// 50000 ms is 50 seconds; the dialog appears only if no "home" page
						// cancels the task before then.
						_timer.schedule(timer, 50000);
					}
					else {
						timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialogue.setTitle("Loading Error.");
										dialogue.setMessage("Could Not Connect To The Internet!");
										dialogue.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface _dialog, int _which) {
												move.setClass(getApplicationContext(), LoginActivity.class);
												startActivity(move);
											}
										});
										dialogue.create().show();
									}
								});
							}
						};
						_timer.schedule(timer, 50000);
					}
				}
				super.onPageFinished(_view, _url);
			}
		});
		
		textview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				move.setClass(getApplicationContext(), RecoverActivity.class);
				startActivity(move);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					// Stored mode: the typed getPass must equal the stored "pass" before the page
					// loads. onPageFinished then sends the stored values, not the getPass text.
					if (getPass.getText().toString().equals(userLogin.getString("pass", ""))) {
						logWeb.loadUrl("https://vtu-portal.example/mobile/login/");
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Incorrect Password 🔑");
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "No Internet Connection.");
				}
			}
		});
		
		saveLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					// Only truly empty text is rejected, so a field holding just spaces passes
					// this check.
					if (phoneNumber.getText().toString().equals("") || password.getText().toString().equals("")) {
						SketchwareUtil.showMessage(getApplicationContext(), "Please enter login details.");
					}
					else {
						logWeb.loadUrl("https://vtu-portal.example/mobile/login/");
						// commit writes synchronously, so the next onStart finds both keys and
						// switches to stored mode; a failed login's timeout dialog clears them
						// again.
						userLogin.edit().putString("phone", phoneNumber.getText().toString()).commit();
						userLogin.edit().putString("pass", password.getText().toString()).commit();
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "No Internet Connection.");
				}
			}
		});
		
		textCreateAc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				move.setClass(getApplicationContext(), RegistrationActivity.class);
				startActivity(move);
			}
		});
		
		textSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Clearing the credentials first means MainActivity's onStart no longer forwards
				// back here.
				userLogin.edit().clear().apply();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}
		});
		
		_Internet_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	private void initializeLogic() {
		BiometricManager.from(this).canAuthenticate();
		Executor executor  = ContextCompat.getMainExecutor(this);
		// Callbacks run on the main executor, so they can touch views directly.
		BiometricPrompt biometricPrompt  = new BiometricPrompt(LoginActivity.this,
		executor, new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode,
			@NonNull CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);
				
			}
			
			@Override
			public void onAuthenticationSucceeded(
			@NonNull BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					// Filling getPass keeps it consistent with the loginButton path; because
					// getPass is visible in this mode, onPageFinished reads the stored values.
					getPass.setText(userLogin.getString("pass", ""));
					logWeb.loadUrl("https://vtu-portal.example/mobile/login/");
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "No Internet Connection.");
				}
			}
		});
		BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
			.setTitle("Authentication")
			.setDescription("Login")
			.setNegativeButtonText("Cancel")
			.build();
		thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt is shown again on each tap of thumb; the result arrives in the
				// callback above.
				biometricPrompt.authenticate(promptInfo);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// finishAffinity closes this activity and the task's activities below it, so Back does not
		// return to MainActivity.
		LoginActivity.this.finishAffinity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Either key empty selects first-login mode; for example, phone set but pass "" still
		// hides the stored-mode controls.
		if (TextUtils.isEmpty(userLogin.getString("phone", "")) || TextUtils.isEmpty(userLogin.getString("pass", ""))) {
			fingerprintBg.setVisibility(View.GONE);
			getPass.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			textSign.setVisibility(View.GONE);
		}
		else {
			phoneNumber.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			saveLoginButton.setVisibility(View.GONE);
			createAccBg.setVisibility(View.GONE);
		}
		// Each anonymous GradientDrawable's getIns sets corner radius a, stroke width b in colour
		// c, and fill d. Here (30, 5, green, white) gives a 30 px radius, a 5 px green border and
		// a white fill.
		phoneNumber.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 5, 0xFF00CC33, 0xFFFFFFFF));
		password.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 5, 0xFF00CC33, 0xFFFFFFFF));
		getPass.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 5, 0xFF00CC33, 0xFFFFFFFF));
		loginButton.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 10, 0xFF00CC33, 0xFFFFFFFF));
		// The colours are inverted here: a white border on a green fill.
		saveLoginButton.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 10, 0xFFFFFFFF, 0xFF00CC33));
		thumb.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(50, 20, 0xFF00CC33, 0xFF000000));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer drops pending dialog tasks, so none run after the activity is gone.
		_timer.cancel();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Shows a short toast using the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// getLocationInWindow writes x at index 0 and y at index 1.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The range is inclusive. For min 1 and max 6, nextInt(6) yields 0..5, and adding 1 gives
		// 1..6. If max is below min, nextInt receives a non-positive bound and throws
		// IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The array can hold entries with a false value for unchecked rows, so only true
			// entries are copied, as doubles.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels; for example, 16 at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
