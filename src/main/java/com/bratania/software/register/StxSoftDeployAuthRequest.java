/*
 * Sends the registration details the caller passed as parallel key and value arrays to a remote
 * server, then returns the server's verdict to the caller. onCreate reads the mode, ui code and
 * arrays, then starts requestTask on a new thread. requestTask builds the query, follows one
 * redirect by hand, reads the response lines and posts them to resultHandler. The handler treats
 * the first line as a status, checks the returned activation codes with RegistrationChecker, and
 * calls finishWithResult to set the result and finish. getValue and setValue look up those shared
 * arrays by key, ignoring case.
 */
package com.bratania.software.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import app.activity.License;
import download.DownloadRequestFactory;
import app.files.FileUtils;
import app.serial2.SerialCodes;
import unnamed.AntennaCodes;

public class StxSoftDeployAuthRequest extends GeoBaseActivity {
	/**
	 * Defaults to 1; only 99 adds the ui parameter to the query.
	 */
	private int mode = 1;
	/**
	 * Left at -1 unless mode is 99.
	 */
	private int uiCode = -1;
	/**
	 * keys[i] pairs with values[i]. On success the arrays go back to the caller, including any
	 * entries changed by setValue.
	 */
	private String[] keys = null;
	private String[] values = null;

	/**
	 * Bound to the main looper so setResult and finish run on the UI thread. what 1 carries the
	 * response lines; what 2 signals a network failure.
	 */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					Bundle bundle = msg.getData();
					ArrayList<String> strarray = bundle.getStringArrayList("reg");
					// Missing lines become empty strings, so a short response falls through to the
					// failure branch.
					String r_info = (strarray != null && strarray.size() > 0) ? strarray.get(0) : "";
					String r_info2 = (strarray != null && strarray.size() > 1) ? strarray.get(1) : "";
					if (r_info.equalsIgnoreCase("**SUCCEEDED**") && r_info2.startsWith("AC:")) {
						// Get result codes
						String r_ac = "", r_ac2 = "", r_ac3 = "", r_spc1 = "", r_spc2 = "", r_spc3 = "";
						// Lines are trimmed, and a later line with the same prefix overrides an
						// earlier one. "AC2:" does not start with "AC:", so the prefixes never
						// collide.
						for (int i = 1; i < strarray.size(); i++) {
							String line = (strarray.get(i)).trim();
							if (line.startsWith("AC:")) {
								r_ac = line.substring(3);
							} else if (line.startsWith("AC2:")) {
								r_ac2 = line.substring(4);
							} else if (line.startsWith("AC3:")) {
								r_ac3 = line.substring(4);
							} else if (line.startsWith("SPC1:")) {
								r_spc1 = line.substring(5);
							} else if (line.startsWith("SPC2:")) {
								r_spc2 = line.substring(5);
							} else if (line.startsWith("SPC3:")) {
								r_spc3 = line.substring(5);
							}
						}
						// Check PC codes
						String dscode = getValue(StxSoftDeployAuthRequest.this, "SERIAL");
						String pccode = getValue(StxSoftDeployAuthRequest.this, "PC");
						String pc2code = getValue(StxSoftDeployAuthRequest.this, "PC2");
						String pc3code = getValue(StxSoftDeployAuthRequest.this, "PC3");
						Date[] expire = new Date[1];
						LicenseCodec.StatusFlags flags = new LicenseCodec.StatusFlags();
						int prod = License.getLicenseCode();
						String r_errcode = "", r_errstring = "";
						// Slots are checked in the order 3, 2, 1. Slots 3 and 2 are skipped when
						// both codes are empty; slot 1 is always checked unless the server marks
						// it unregistered.
						for (int i = 3; i >= 1; i--) {
							String pc = "", ac = "";
							switch (i) {
							case 3: pc = pc3code; ac = r_ac3; break;
							case 2: pc = pc2code; ac = r_ac2; break;
							default: pc = pccode; ac = r_ac; break;
							}
							if (i != 1 && pc.isEmpty() && ac.isEmpty()) {
								continue;
							}
							if (ac.equalsIgnoreCase("**UNREGISTERED**")) {
								continue;
							}
							int result = RegistrationChecker.checkRegistration(prod, dscode, pc, ac, flags, expire);
							// Status 0 means not valid and 4 means expired; any other status moves
							// on to the next slot. For example, if slot 3 is empty and slot 2
							// returns 4, the expired message is set.
							switch (AntennaCodes.statusOf(result)) {
								case 0:
									r_errstring = getString(R.string.auth_pc_notvalid);
									break;
								case 4:
									r_errstring = getString(R.string.auth_pc_expired);
									break;
								default:
									continue;
							}
							// After a failure, every code is cleared and errcode is now non-empty,
							// so the break below always ends the loop at the first failing slot.
							r_ac = r_ac2 = r_ac3 = "";
							r_errcode = "**FAILED**";
							r_spc1 = r_spc2 = r_spc3 = "NONE";
							if (!r_errcode.isEmpty() || !r_errstring.isEmpty()) {
								break;
							}
						}
						// A non-empty errcode or errstring makes finishWithResult cancel.
						finishWithResult("std", r_errcode, r_errstring, r_ac, r_ac2, r_ac3, r_spc1, r_spc2, r_spc3);
					} else if (r_info.equalsIgnoreCase("**UPDATERECLAIM**")) {
						// Get result codes
						String r_upc2 = "", r_uac2 = "", r_upc3 = "", r_uac3 = "", r_uspc2 = "", r_uspc3 = "";
						for (int i = 1; i < strarray.size(); i++) {
							String line = (strarray.get(i)).trim();
							if (line.startsWith("UPC2:")) {
								r_upc2 = line.substring(5);
							} else if (line.startsWith("UAC2:")) {
								r_uac2 = line.substring(5);
							} else if (line.startsWith("UPC3:")) {
								r_upc3 = line.substring(5);
							} else if (line.startsWith("UAC3:")) {
								r_uac3 = line.substring(5);
							} else if (line.startsWith("USPC2:")) {
								r_uspc2 = line.substring(6);
							} else if (line.startsWith("USPC3:")) {
								r_uspc3 = line.substring(6);
							}
						}
						// Test product
						String dscode = getValue(StxSoftDeployAuthRequest.this, "SERIAL");
						Date[] expire = new Date[1];
						LicenseCodec.StatusFlags flags = new LicenseCodec.StatusFlags();
						int prod = License.getLicenseCode();
						String r_errcode = "", r_errstring = "";
						// This path checks the server's new codes rather than the stored ones,
						// slots 3 then 2, and rejects statuses 0, 2, 3 and 4 with the not-valid
						// message.
						for (int i = 3; i >= 2; i--) {
							String pc = "", ac = "";
							switch (i) {
							case 3: pc = r_upc3; ac = r_uac3; break;
							default: pc = r_upc2; ac = r_uac2; break;
							}
							if (i != 2 && pc.isEmpty() && ac.isEmpty()) {
								continue;
							}
							int result = AntennaCodes.statusOf(RegistrationChecker.checkRegistration(prod, dscode, pc, ac, flags, expire));
							if (result == 0 ||
								result == 2 ||
								result == 3 ||
								result == 4) {
								r_errcode = "**FAILED**";
								r_errstring = getString(R.string.auth_pc_notvalid);
								r_uac2 = r_uac3 = "";
								r_uspc2 = r_uspc3 = "NONE";
								if (!r_errcode.isEmpty() || !r_errstring.isEmpty()) {
									break;
								}
							}
						}
						// An incomplete slot 2 is filled from slot 3, so the result never has a
						// gap. For example, if UPC2 is empty and UPC3 is "X", PC becomes "X" and
						// PC2 becomes "".
						if (r_upc2.isEmpty() || r_uac2.isEmpty()) {
							r_upc2 = r_upc3;
							r_upc3 = "";
							r_uac2 = r_uac3;
							r_uac3 = "";
							r_uspc2 = r_uspc3;
							r_uspc3 = "";
						}
						// Writes the new codes into the arrays that go back to the caller, and
						// clears PC3. setValue returns false for an absent key, which is ignored
						// here.
						setValue(StxSoftDeployAuthRequest.this, "PC", r_upc2);
						setValue(StxSoftDeployAuthRequest.this, "PC2", r_upc3);
						setValue(StxSoftDeployAuthRequest.this, "PC3", "");
						finishWithResult("upd", r_errcode, r_errstring, r_uac2, r_uac3, "", r_uspc2, r_uspc3, "");
					} else {
						// something went wrong
						String result = r_info.isEmpty() ? "**FAILED**" : r_info;
						String message2 = r_info2;
						finishWithResult("fail", result, message2, "", "", "", "", "", "");
					}
					break;
				}
				// Posted by requestTask when an IOException occurs.
				case 2: finishWithResult("fail", "*NO INTERNET*", "", "", "", "", "", "", ""); break;
			}
		}
	};
	/**
	 * Runs on a background thread because it does network I/O, and reports only through
	 * resultHandler messages.
	 */
	private final Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			try {
				DownloadRequestFactory.DownloadRequest obj = DownloadRequestFactory.create(2);
				if (mode == 99) {
					obj.query += "&ui=" + URLEncoder.encode(String.valueOf(uiCode));
				}
				// Product codes are normalised by SerialCodes.groupCode before URL encoding.
				obj.query += "&pc=" + URLEncoder.encode(SerialCodes.groupCode(getValue(StxSoftDeployAuthRequest.this, "PC"), false, 0), "UTF-8");
				obj.query += "&pc2=" + URLEncoder.encode(SerialCodes.groupCode(getValue(StxSoftDeployAuthRequest.this, "PC2"), false, 0), "UTF-8");
				obj.query += "&pc3=" + URLEncoder.encode(SerialCodes.groupCode(getValue(StxSoftDeployAuthRequest.this, "PC3"), false, 0), "UTF-8");
				obj.query += "&ds=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "SERIAL"), "UTF-8");
				obj.query += "&n1=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "NAME"), "UTF-8");
				obj.query += "&n2=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "SURNAME"), "UTF-8");
				obj.query += "&n3=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "COMPANY"), "UTF-8");
				obj.query += "&a1=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "ADDRESS1"), "UTF-8");
				obj.query += "&a2=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "ADDRESS2"), "UTF-8");
				obj.query += "&a3=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "ADDRESS3"), "UTF-8");
				obj.query += "&a4=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "COUNTRY"), "UTF-8");
				obj.query += "&em=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "EMAIL"), "UTF-8");
				obj.query += "&ph=" + URLEncoder.encode(getValue(StxSoftDeployAuthRequest.this, "PHONE"), "UTF-8");
				// Because UrlConnection does not follow redirections from http to https and viceversa, must handle this manually
				HttpURLConnection cn = (HttpURLConnection)new URL(obj.buildUrl()).openConnection();
				// With automatic redirects off, a 301, 302 or 303 is followed by hand. obj.url is
				// replaced and the URL rebuilt with the same query. Only one hop is followed.
				cn.setInstanceFollowRedirects(false);
				cn.connect();
				int responseCode = cn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
					responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
					responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
					// get redirect url from "location" header field
					obj.url = cn.getHeaderField("Location");
					cn.disconnect(); // disconnect old one and create a new connection with the new url
					cn = (HttpURLConnection)new URL(obj.buildUrl()).openConnection();
				}
				cn.connect();
				InputStream in = cn.getInputStream();
				InputStreamReader r = new InputStreamReader(in); //InputStream to Reader
				BufferedReader stx = new BufferedReader(r); //create a buffered reader for easy reading
				ArrayList<String> strarray = new ArrayList<>(4);
				String line;
				// Lines are kept in order because the handler reads the status and second line by
				// position.
				while ((line = stx.readLine()) != null) {
					strarray.add(line);
				}
				FileUtils.closeQuietly(stx);
				FileUtils.closeQuietly(in);
				cn.disconnect();
				// Alert user
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("reg", strarray);
				msg.what = 1;
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
			} catch (IOException e) {
				resultHandler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	};

	/**
	 * The error code and string are always attached. The result is RESULT_CANCELED when info is
	 * "fail", either error is non-empty, or the primary code is empty; otherwise all codes are
	 * returned with RESULT_OK.
	 */
	private void finishWithResult(String info, String errcode, String errstring,
			String ac, String ac2, String ac3, String spc1, String spc2, String spc3) {
		Intent intent = new Intent();
		intent.putExtra("{09CD542A-C42B-4F5B-B4C8-8C511837E16E}", errcode);
		intent.putExtra("{64408314-D213-48F1-81EE-B0089303F6D8}", errstring);
		if (info.equalsIgnoreCase("fail") || !errcode.isEmpty() || !errstring.isEmpty() || ac.isEmpty()) {
			setResult(RESULT_CANCELED, intent);
		} else {
			intent.putExtra("info", info);
			intent.putExtra("ac", ac);
			intent.putExtra("ac2", ac2);
			intent.putExtra("ac3", ac3);
			intent.putExtra("spc1", spc1);
			intent.putExtra("spc2", spc2);
			intent.putExtra("spc3", spc3);
			// The arrays are echoed back only on success, and only when both were supplied.
			if (keys != null && values != null) {
				intent.putExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}", keys);
				intent.putExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}", values);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Returns the value of the first key that matches, ignoring case, and skips null keys. A
	 * missing key or null value yields "". keys must be set, and values must cover any index that
	 * matches.
	 */
	static String getValue(StxSoftDeployAuthRequest activity, String key) {
		String res = "";
		for (int i = 0; i < activity.keys.length; i++) {
			if (activity.keys[i] == null) {
				continue;
			} else if (activity.keys[i].equalsIgnoreCase(key)) {
				res = activity.values[i];
				break;
			}
		}
		return (res != null) ? res : "";
	}

	/**
	 * Overwrites the value at the first matching index in place and returns true; returns false
	 * when no key matches.
	 */
	static boolean setValue(StxSoftDeployAuthRequest activity, String key, String value) {
		boolean res = false;
		for (int i = 0; i < activity.keys.length; i++) {
			if (activity.keys[i] == null) {
				continue;
			} else if (activity.keys[i].equalsIgnoreCase(key)) {
				activity.values[i] = value;
				res = true;
				break;
			}
		}
		return res;
	}

	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) {
		// call super
		super.onCreate(savedInstanceState);
		boolean success = true;
		// layout, get parameters
		setContentView(R.layout.empty_sendmail_layout);
		Intent intent = getIntent();
		// If the mode extra is absent, it defaults to 1.
		mode = intent.getIntExtra("{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}", 1);
		uiCode = (mode == 99) ? intent.getIntExtra("{11C948F0-97A4-4E83-8D68-3A479E387443}", 0) : -1;
		keys = intent.getStringArrayExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}");
		values = intent.getStringArrayExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}");
		// send request
		try {
			// If the thread cannot be started, the activity finishes at once with a "Failed"
			// result.
			Thread t = new Thread(requestTask); t.start();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		if (!success) {
			finishWithResult("fail", "Failed", "", "", "", "", "", "", "");
		}
	}
}
