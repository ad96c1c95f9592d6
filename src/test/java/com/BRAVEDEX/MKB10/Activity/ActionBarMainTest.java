/*
 * Robolectric tests drive the main screen against the bundled database through its public fields
 * and handlers. They cover unpacking on start, browsing by level with back navigation, paged
 * search, match highlighting, search intents and the About dialog. The static helpers here are
 * also used by DetailsAndFavoritesTest. Every step that can post work to the main looper is
 * followed by idle(), so the assertions see the finished list.
 */
package com.BRAVEDEX.MKB10.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.BRAVEDEX.MKB10.DataBase.DataBaseHelperClass;
import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10free.R;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActionBarMainTest {

	@Before
	public void runPagesAtOnce() {
		// Makes AsyncTask background work run inline on the calling thread. Whatever it posts back
		// to the main looper still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((Mkb10) list.getAdapter().getItem(i)).getCode());
		}
		return codes;
	}

	static void tap(ListView list, int position) {
		// Builds a fresh row view for the position and passes the position as the id too. It then
		// drains the looper so whatever the click loads is already shown.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Selects an item of the main menu, inflated from its XML as the action bar does. */
	static void selectMenuItem(ActionBarMain activity, int id) {
		// The PopupMenu is never shown; it only supplies a real Menu to inflate into and look
		// items up in.
		Menu menu = new PopupMenu(activity, activity.mkb10ListView).getMenu();
		activity.getMenuInflater().inflate(R.menu.main, menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	@Test
	public void startUnpacksDatabaseListsTopLevelAndAddsBanner() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		// A non-empty mkb_databasead.db in the external cache dir shows the first start copied the
		// database out.
		assertTrue(new File(activity.getExternalCacheDir(), "mkb_databasead.db").length() > 0);
		assertEquals(List.of("A00-B99", "I00-I99", "J00-J99"), codes(activity.mkb10ListView));
		assertEquals("Болезни органов дыхания", ((Mkb10) activity.mkb10ListView.getAdapter().getItem(2)).getName());
		assertEquals("МКБ-10", activity.getSupportActionBar().getTitle());
		assertTrue(((LinearLayout) activity.findViewById(R.id.mkbadslayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void failedUnpackLeavesNoFileSoTheNextStartUnpacksAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Resources real = app.getResources();
		byte[] zip = real.openRawResource(R.raw.mkb_database).readAllBytes();
		// Resources that return only the first half of the raw zip, so unpacking meets a truncated
		// archive.
		Resources cutShort = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(zip, 0, zip.length / 2);
			}
		};
		DataBaseHelperClass helper = new DataBaseHelperClass(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return cutShort;
			}
		});
		// The truncated archive must surface as an Error. No partial file may remain, and a normal
		// start afterwards must unpack again and list the three top-level rows.
		assertThrows(Error.class, helper::createDataBase);
		assertFalse(new File(app.getExternalCacheDir(), "mkb_databasead.db").exists());
		assertEquals(List.of("A00-B99", "I00-I99", "J00-J99"), codes(Robolectric.setupActivity(ActionBarMain.class).mkb10ListView));
	}

	@Test
	public void browseDownToLevel3AndBackUp() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		ListView list = activity.mkb10ListView;
		// Each tap goes one level down. A00-B99 lists four blocks, A00-A09 lists ten rows and puts
		// the block in the subtitle, and row 3 lists A03 with its subcodes, while the title keeps
		// the top-level code.
		tap(list, 0);
		assertEquals(List.of("A00-A09", "A15-A19", "A20-A28", "B15-B19"), codes(list));
		assertEquals("A00-B99", activity.getSupportActionBar().getTitle());
		assertNull(activity.getSupportActionBar().getSubtitle());
		tap(list, 0);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("A00-A09", activity.getSupportActionBar().getSubtitle());
		tap(list, 3);
		assertEquals(List.of("A03", "A03.0", "A03.1", "A03.2", "A03.3", "A03.8", "A03.9"), codes(list));
		assertEquals("A00-B99", activity.getSupportActionBar().getTitle());

		// A row at the deepest level opens DetailsMkb instead of going further down, and the list
		// keeps showing the same rows.
		tap(list, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsMkb.class.getName(), details.getComponent().getClassName());
		assertEquals("A03.0", ((Mkb10) list.getAdapter().getItem(1)).getCode());

		// Each back press climbs one level: 10 rows, then 4 with the subtitle cleared, then the
		// top level with the app title. Only a back press at the top finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(10, list.getAdapter().getCount());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(4, list.getAdapter().getCount());
		assertNull(activity.getSupportActionBar().getSubtitle());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(List.of("A00-B99", "I00-I99", "J00-J99"), codes(list));
		assertEquals("МКБ-10", activity.getSupportActionBar().getTitle());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pagingAfterResetShowsEveryRowOnceInOrder() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		ListView list = activity.mkb10ListView;
		MenuItemCompat.expandActionView(activity.searchItem);
		activity.searchView.setQuery("a", false);
		idle();

		// The expected codes come from one direct helper call for the same query "a". The size
		// check of more than 50 keeps the comparison from passing on a short list.
		DataBaseHelperClass db = new DataBaseHelperClass(activity);
		db.openDataBase();
		List<String> expected = new ArrayList<String>();
		for (Mkb10 mkb10 : db.getAllMkbs(1000, 0, "a")) {
			expected.add(mkb10.getCode());
		}
		db.close();
		assertTrue(expected.size() > 50);

		// Each round selects the last row and lays the list out at 480x800, which lets the screen
		// reach the end and load more. After five rounds the list must equal the reference, with
		// no row repeated, skipped or reordered.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			list.layout(0, 0, 480, 800);
			idle();
		}
		assertEquals(expected, codes(list));
	}

	static String shownCode(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		Spanned code = (Spanned) ((TextView) row.findViewById(R.id.mkb10code)).getText();
		ForegroundColorSpan[] red = code.getSpans(0, code.length(), ForegroundColorSpan.class);
		// Returns "" unless exactly one red span exists. For query a03 on row A03.0, only the
		// prefix "A03" is red.
		return red.length == 1 ? code.subSequence(code.getSpanStart(red[0]), code.getSpanEnd(red[0])).toString() : "";
	}

	@Test
	public void searchAsYouTypeHighlightsAndCollapseReturnsToLevel() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		ListView list = activity.mkb10ListView;
		// Opens J00-J99 first, so the later collapse can be checked to come back to this level.
		tap(list, 2);
		MenuItemCompat.expandActionView(activity.searchItem);
		activity.searchView.setQuery("a03", false);
		idle();
		assertEquals(List.of("A03", "A03.0", "A03.1", "A03.2", "A03.3", "A03.8", "A03.9"), codes(list));
		assertEquals("A03", shownCode(list, 1));

		// Name matching ignores case. The upper-case query finds only A17, and the matched words
		// are wrapped in a red font tag in their stored case.
		activity.searchView.setQuery("ТУБЕРКУЛЕЗ НЕРВНОЙ", false);
		idle();
		assertEquals(List.of("A17"), codes(list));
		assertEquals("<font color=\"red\">Туберкулез нервной</font> системы", ((Mkb10) list.getAdapter().getItem(0)).getNameWithFilter());
		tap(list, 0);
		assertEquals(DetailsMkb.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MenuItemCompat.collapseActionView(activity.searchItem);
		idle();
		// Collapsing the search restores the J00-J99 level that was open before searching.
		assertEquals(List.of("J00-J06", "J09-J18"), codes(list));
	}

	@Test
	public void searchIntentShowsResultsInTheRunningScreen() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		// A search intent reaching the running activity expands the search view and fills in the
		// query. The matches include the block I20-I25, whose code starts with I20.
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "I20"));
		idle();
		assertTrue(MenuItemCompat.isActionViewExpanded(activity.searchItem));
		assertEquals("I20", activity.searchView.getQuery().toString());
		assertEquals(List.of("I20-I25", "I20", "I20.0", "I20.1", "I20.8", "I20.9"), codes(activity.mkb10ListView));
	}

	@Test
	public void aboutDialogShowsFromMenuAndCloses() {
		ActionBarMain activity = Robolectric.setupActivity(ActionBarMain.class);
		selectMenuItem(activity, R.id.action_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Международная классификация болезней"));
		// The positive button must close the dialog once the looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
