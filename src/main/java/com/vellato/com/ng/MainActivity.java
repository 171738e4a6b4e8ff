/*
 * Acts as the landing screen, with buttons that open LoginActivity or RegistrationActivity. It
 * reads the same "userLogin" preferences that LoginActivity writes. Whenever both the phone and
 * password keys are non-empty, onStart forwards straight to LoginActivity, so users with saved
 * credentials pass through this screen.
 */
package com.vellato.com.ng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
	
	private Timer _timer = new Timer();
	
	private ScrollView vscroll1;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear22;
	private CircleImageView circleimageview1;
	private LinearLayout linear27;
	private TextView textview3;
	private LinearLayout linear25;
	private Button login;
	private Button register;
	private LinearLayout linear28;
	
	private TimerTask time;
	/**
	 * One Intent reused by both buttons and the onStart redirect; setClass retargets it each time.
	 */
	private Intent select = new Intent();
	private SharedPreferences userLogin;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = (ScrollView) findViewById(R.id.vscroll1);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		linear22 = (LinearLayout) findViewById(R.id.linear22);
		circleimageview1 = (CircleImageView) findViewById(R.id.circleimageview1);
		linear27 = (LinearLayout) findViewById(R.id.linear27);
		textview3 = (TextView) findViewById(R.id.textview3);
		linear25 = (LinearLayout) findViewById(R.id.linear25);
		login = (Button) findViewById(R.id.login);
		register = (Button) findViewById(R.id.register);
		linear28 = (LinearLayout) findViewById(R.id.linear28);
		// This is the same preference file LoginActivity writes on save and clears on sign-out.
		userLogin = getSharedPreferences("userLogin", Activity.MODE_PRIVATE);
		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				select.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(select);
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				select.setClass(getApplicationContext(), RegistrationActivity.class);
				startActivity(select);
			}
		});
	}
	
	private void initializeLogic() {
		// getIns sets radius, stroke width, stroke colour and fill in that order. Here it gives a
		// 20 px radius with a 5 px white border on a green fill.
		register.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 5, 0xFFFFFFFF, 0xFF00CC33));
		login.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 5, 0xFFFFFFFF, 0xFF00CC33));
	}
	
	@Override
	public void onBackPressed() {
		// finish closes only this activity, unlike LoginActivity's finishAffinity.
		MainActivity.this.finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, not just the first, so the redirect happens each time this
		// screen becomes visible while both keys exist. For example, phone "x" with pass "" keeps
		// the user here.
		if (!(TextUtils.isEmpty(userLogin.getString("phone", "")) || TextUtils.isEmpty(userLogin.getString("pass", "")))) {
			select.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(select);
		}
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Shows a short toast using the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// getLocationInWindow fills index 0 with x and index 1 with y.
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
		// This is an inclusive range, so min 3 and max 5 gives nextInt(3) plus 3, that is 3..5. A
		// max below min throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// Unchecked rows may still appear with a false value, so only true entries are
			// returned, as doubles.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels using the current display density.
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
