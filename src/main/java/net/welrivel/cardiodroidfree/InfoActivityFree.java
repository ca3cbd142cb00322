/*
 * Reads the raw info HTML resource as UTF-8 text and shows it in the layout's web view.
 */
package net.welrivel.cardiodroidfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the info page from res/raw/info; the images it names are raw resources too.
 */
public class InfoActivityFree extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		WebView info = (WebView) findViewById(R.id.wvwInfo);
		// The raw-resource base URL lets relative image names in the page resolve to other raw
		// resources.
		info.loadDataWithBaseURL("file:///android_res/raw/", readInfo(), "text/html", "utf-8", null);
	}

	private String readInfo() {
		try (InputStream in = getResources().openRawResource(R.raw.info)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// A read failure leaves the page blank.
			return "";
		}
	}
}
