/*
 * Shows a weather-diagnosis web page for the user's main postcode inside a WebView. newInstance
 * stores an anchor in the arguments, and onActivityCreated builds the URL from the main postcode
 * read from mDatabase plus that anchor. It shows a progress view until onPageFinished reveals the
 * page, or a notice view when NoHauptPLZException reports no main postcode. mWebChromeClient turns
 * page JavaScript alerts and confirms into native dialogs. mWebViewClient keeps same-host links in
 * the WebView, sends tel: and mailto: to dial and mail apps, and opens other hosts in an external
 * browser.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WebViewURLs;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.exceptions.NoHauptPLZException;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Wetterdiagnose extends UnwetterAlarmFragment{

	public static final String ARG_ANKER = "URL_ANKER";
	private WebView mWebView;
	private WebViewURLs mWebViewURLs;

	/**
	 * The anchor goes into the arguments bundle, so it is kept when the system recreates the
	 * fragment.
	 */
	public static Fragment newInstance(Context context, String Anker) {
		Fragment fragment = new Wetterdiagnose();
		Bundle args = new Bundle();
		args.putString(ARG_ANKER, Anker);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// Requires the host activity to be Home; the subtitle is set on its support action bar.
		setHasOptionsMenu(true);
		((Home) getActivity()).getSupportActionBar().setSubtitle(R.string.wetterdiagnose);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_wetterdiagnose, null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// If getHauptPLZ throws, nothing below runs, no page is loaded and only the catch
			// branch's notice view is shown.
			mWebViewURLs = new WebViewURLs(mDatabase.getHauptPLZ().getPLZ());

			mWebView = getView().findViewById(R.id.webView);
			// JavaScript is needed for the page's scripts, including the alert and confirm calls
			// routed to the dialogs below.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebChromeClient(new mWebChromeClient());
			mWebView.setWebViewClient(new mWebViewClient());
			mWebView.loadUrl(mWebViewURLs.getWetterDiagnoseUrl(getArguments().getString(ARG_ANKER)));

			// loadUrl returns before the page loads, so the WebView stays hidden behind the
			// progress view until onPageFinished.
			getView().findViewById(R.id.webView).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.NoHauptPLZ).setVisibility(View.GONE);
			getView().findViewById(R.id.progressView).setVisibility(View.VISIBLE);
		} catch (NoHauptPLZException e) {
			getView().findViewById(R.id.webView).setVisibility(View.GONE);
			getView().findViewById(R.id.progressView).setVisibility(View.GONE);
			getView().findViewById(R.id.NoHauptPLZ).setVisibility(View.VISIBLE);
		}
	}


	class mWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}


		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(getString(R.string.app_name));
			// Not cancelable, so the user must press a button and the waiting script always gets
			// confirm or cancel; returning true marks the dialog as handled here.
			b.setCancelable(false);
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.show();
			return true;
		}


		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(getString(R.string.app_name));
			b.setCancelable(false);
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.show();
			return true;
		}
	}


	class mWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri uri = Uri.parse(url);
			// Schemes such as tel: and mailto: have no host; any other host-less scheme is also
			// consumed by returning true, with no action.
			if (uri.getHost() == null) {
				// externe links (tel:// / mailto:)
				if (url.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (url.startsWith("mailto:")) {
					// Example: "mailto:X?cc=Y&subject=Hallo%20Welt" splits into "mailto:X" and
					// "cc=Y&subject=Hallo%20Welt"; substring(7) leaves "X", and the decoded value of
					// the "subject" parameter, "Hallo Welt", becomes the subject. Other parameters
					// are left out.
					String[] urlPart = url.split("\\?");
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", urlPart[0].substring(7), null));
					try {
						String subject = "";
						for (String param : urlPart.length < 2 ? new String[0] : urlPart[1].split("&")) {
							if (param.startsWith("subject=")) subject = URLDecoder.decode(param.substring(8), "UTF-8");
						}
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
					} catch (UnsupportedEncodingException e) {
						Log.v("[Encoding]", "not supported ...");
					}
					startActivity(Intent.createChooser(i, "E-Mail senden"));
				}
				return true;
			} else if (Uri.parse(url).getHost().endsWith(Uri.parse(mWebViewURLs.getHost()).getHost())) {
				// gleicher Host, in WebView öffnen
				return false;
			} else {
				// externer Host, im Browser öffnen
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Returning true stops the WebView from also loading the foreign page.
				view.getContext().startActivity(i);
				return true;
			}
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v("[WebViewActivity]", "onPageStarted()");
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.v("[WebViewActivity]", "onPageFinished()");

			// getView() can be null if the fragment's view is destroyed while a page is still
			// loading; the catch stops that from crashing the callback.
			try {
				getView().findViewById(R.id.webView).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.progressView).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
