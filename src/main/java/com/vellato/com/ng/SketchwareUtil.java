/*
 * Static helpers for a network check and a short toast.
 */
package com.vellato.com.ng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class SketchwareUtil {
	
	public static boolean isConnected(Context _context) {
		ConnectivityManager _manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _network = _manager.getActiveNetworkInfo();
		// A null active network means offline, and the check then returns false instead of
		// throwing.
		return _network != null && _network.isConnected();
	}
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
}
