/*
 * Starts whatever activity the package's launch intent names and sets it up through Robolectric.
 * It then prints the action bar title and the code and name of each row that has a view. Nothing
 * is asserted; it fails only if startup, the cast or a lookup throws.
 */
package com.BRAVEDEX.MKB10;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.BRAVEDEX.MKB10free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, on the shipped database, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The class comes from the manifest's launcher entry, so the run follows whichever
		// activity is declared there.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.BRAVEDEX.MKB10free");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(((ActionBarActivity) activity).getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.mkb10s);
		// getChildCount covers only rows laid out as views, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.mkb10code)).getText() + "  "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.mkb10name)).getText());
		}
	}
}
