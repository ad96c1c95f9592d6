/*
 * Robolectric tests for the details screen and the favorites list, reusing the browsing helpers of
 * ActionBarMainTest. Started intents are captured from the shadow and fed into built activities,
 * so each screen gets exactly what the previous one sent. Favorites are reopened with the same
 * intent to check what was stored rather than what was drawn.
 */
package com.BRAVEDEX.MKB10.Activity;

import static com.BRAVEDEX.MKB10.Activity.ActionBarMainTest.codes;
import static com.BRAVEDEX.MKB10.Activity.ActionBarMainTest.selectMenuItem;
import static com.BRAVEDEX.MKB10.Activity.ActionBarMainTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.BRAVEDEX.MKB10free.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsAndFavoritesTest {

	@Before
	public void runPagesAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void star(ListView list, int position) {
		// Clicks the star image on a freshly built view of the row.
		list.getAdapter().getView(position, null, list).findViewById(R.id.imageViewNotSelect).performClick();
	}

	/** The star that a row shows when it is bound again, as after scrolling off and back. */
	static int starShown(ListView list, int position) {
		ImageView star = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imageViewNotSelect);
		// Robolectric records which resource a drawable was created from, so the on and off stars
		// are told apart without comparing pixels.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowRowAndParentCopyAndGoUp() {
		ActionBarMain main = Robolectric.setupActivity(ActionBarMain.class);
		// Four taps go down from I00-I99 to the row I20.0, whose click opens details. Its parent
		// shown there is I20.
		tap(main.mkb10ListView, 1);
		tap(main.mkb10ListView, 1);
		tap(main.mkb10ListView, 0);
		tap(main.mkb10ListView, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		DetailsMkb details = Robolectric.buildActivity(DetailsMkb.class, intent).setup().get();
		assertEquals("I20.0", text(details, R.id.detailds));
		assertEquals("Нестабильная стенокардия", text(details, R.id.detaildsname));
		assertEquals("I20", text(details, R.id.detailgroup));
		assertEquals("Стенокардия [грудная жаба]", text(details, R.id.detailgroupname));

		// Tapping the copy area puts the code and name, joined by one space, on the clipboard and
		// shows a toast.
		details.findViewById(R.id.detailsLayoutBufer).performClick();
		ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("I20.0 Нестабильная стенокардия", clipboard.getText().toString());
		assertEquals("Скопировано в буфер обмена", ShadowToast.getTextOfLatestToast());

		// Item 0 of the details menu must start Favorites.
		Menu menu = new PopupMenu(details, details.detailsLayoutBufer).getMenu();
		details.getMenuInflater().inflate(R.menu.menu_details, menu);
		details.onOptionsItemSelected(menu.getItem(0));
		assertEquals(Favorites.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// The up arrow is the ImageButton inside the app-compat action bar, and clicking it must
		// finish the details screen.
		ViewGroup bar = (ViewGroup) details.findViewById(android.support.v7.appcompat.R.id.action_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		assertTrue(details.isFinishing());
	}

	@Test
	public void starsMarkRowsThatFavoritesListsAndUnmarks() {
		ActionBarMain main = Robolectric.setupActivity(ActionBarMain.class);
		star(main.mkb10ListView, 0);
		assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
		// Building row 0 again after the click still shows the on star, so the mark survives the
		// row being rebound.
		assertEquals(android.R.drawable.btn_star_big_on, starShown(main.mkb10ListView, 0));
		star(main.mkb10ListView, 2);
		selectMenuItem(main, R.id.action_item_1);
		Intent open = shadowOf(main).getNextStartedActivity();
		Favorites favorites = Robolectric.buildActivity(Favorites.class, open).setup().get();
		// Favorites lists the starred rows A00-B99 and J00-J99 in code order, not the row left
		// unstarred.
		assertEquals(List.of("A00-B99", "J00-J99"), codes(favorites.listViewfavorites));

		star(favorites.listViewfavorites, 0);
		assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
		assertEquals(android.R.drawable.btn_star_big_off, starShown(favorites.listViewfavorites, 0));
		// Building Favorites again from the same intent shows the removal was stored, not only
		// redrawn.
		favorites = Robolectric.buildActivity(Favorites.class, open).setup().get();
		assertEquals(List.of("J00-J99"), codes(favorites.listViewfavorites));

		// Tapping a favorite opens details with that row's code.
		tap(favorites.listViewfavorites, 0);
		Intent details = shadowOf(favorites).getNextStartedActivity();
		assertEquals(DetailsMkb.class.getName(), details.getComponent().getClassName());
		assertEquals("J00-J99", text(Robolectric.buildActivity(DetailsMkb.class, details).setup().get(), R.id.detailds));
	}
}
