/*
 * Shows a browsable and searchable list of MKB-10 entries from a local database, four levels deep,
 * and loads more pages as the user scrolls. onCreate checks free cache space, unpacks and opens
 * the database, shows the first page and wires item clicks. A click either goes one level deeper
 * or opens DetailsMkb for a level-3 row or a search hit. The current level (groupLevel), the
 * parent ids kept in GroupLevel and searchFilter together pick the query that
 * GetMkbListSelectedList runs. ResetListViewMKB replaces the list with page zero and installs a
 * fresh EndlessScrollListener, which starts MkbAsyncTask for later pages; listResetCount lets
 * those tasks tell whether the list was reset after they started.
 */
package com.BRAVEDEX.MKB10.Activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BRAVEDEX.MKB10.DataBase.DataBaseHelperClass;
import com.BRAVEDEX.MKB10.DataBase.MkbDataBase;
import com.BRAVEDEX.MKB10.Models.GroupLevel;
import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10.Models.StaticData;
import com.BRAVEDEX.MKB10.Service.Mkb10ListAdapter;
import com.BRAVEDEX.MKB10free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionBarMain extends ActionBarActivity {

	Mkb10ListAdapter mkb10ListAdapter;
	Boolean isFirstRun = false;
	LinearLayout mkbprogresslayout;

	private AdView adView;

	/**
	 * Page size for every query: a page's offset is page number times 25, so page 2 starts at row
	 * 50.
	 */
	int CountItemListView = 25;

	// for SearchView
	SearchView searchView;
	MenuItem searchItem;
	String searchFilter = "";
	/**
	 * Bumped on every reset and compared by MkbAsyncTask, so a page fetched for an earlier level
	 * or filter is not added to the new list.
	 */
	int listResetCount = 0;
	Boolean onChangeSearchText = false;

	ListView mkb10ListView;

	/**
	 * Current depth of the browse tree, from MainLevel down to Level3; item clicks lower it and
	 * the back key raises it.
	 */
	int groupLevel = GroupLevel.MainLevel;

	DialogFragment dlgAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// for Dialog About
		dlgAbout = new DialogAbout();

		// Проверка свободного места (в МБ) для распаковки базы данных
		Long free;
		try {
			File fl = new File(this.getBaseContext().getExternalCacheDir()
					.toString());
			// Bytes to megabytes, dividing by 2^20: 52428800 bytes gives 50. If the cache
			// directory lookup throws, free is assumed to be 100 so the space check below passes.
			free = fl.getFreeSpace() / 1048576;
		} catch (Exception e1) {
			free = 100L;
		}
		try {
			// Если база уже открывается, место для распаковки не требуется
			DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(this);
			dataBaseHelperClass.openDataBase();
			dataBaseHelperClass.close();
			free = 100L;
		} catch (Exception e1) {
		}
		// The error is raised only on the first run with under 10 MB free. StaticData.isError then
		// skips the rest of onCreate, and because the dialog can't be cancelled, its button is the
		// only way out.
		if (StaticData.isFirstRun && free < 10) {
			StaticData.isError = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Ошибка при распаковке базы данных")
					.setMessage("Не хватает свободного места.\nПожалуйста, удалите ненужные приложения-файлы и запустите программу заново.")
					.setIcon(R.drawable.warning)
					.setCancelable(false)
					.setNegativeButton("Закрыть программу",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ActionBarMain.this.finish();
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		if (!StaticData.isError) {
				isFirstRun = true;
				DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(this);

				dlgAbout = new DialogAbout();

				if (isFirstRun) {
					try {
						
						// открываем создание базы
						// Создается при установлении приложения
						 dataBaseHelperClass.createDataBase();
						 dataBaseHelperClass.openDataBase();
						List<Mkb10> mkb10List = dataBaseHelperClass.getAllMkbsRazdel(CountItemListView, 0);
						dataBaseHelperClass.close();

						// If any step above throws, the exception is swallowed and the adapter and
						// list view stay null, which later resets rely on.
						mkb10ListAdapter = new Mkb10ListAdapter(this);
						mkbprogresslayout = (LinearLayout) findViewById(R.id.mkbprogresslayout);
						mkb10ListView = (ListView) findViewById(R.id.mkb10s);
						mkb10ListView.setAdapter(mkb10ListAdapter);

						mkb10ListAdapter.setData(mkb10List);
					    mkb10ListView.setOnScrollListener(new EndlessScrollListener());
						mkb10ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position, long id) {
												
												// While browsing (not on Level3, no filter) a tap
												// goes one level down; otherwise it opens the
												// details screen for the tapped row's id. The level
												// checks run from Level2 up to MainLevel, so each
												// tap moves only one level: in the other order a tap
												// on the main level would fall through every check
												// straight to Level3.
												if (groupLevel != GroupLevel.Level3 && searchFilter.length() == 0){
													// Переходим на 3 уровень
													if (groupLevel == GroupLevel.Level2){
														groupLevel = GroupLevel.Level3;
														// The row id is read back from the row's mkb10id
														// TextView; Integer.parseInt throws
														// NumberFormatException if that text is not numeric.
														String podgroup = ((TextView) view.findViewById(R.id.mkb10id)).getText().toString();
														GroupLevel.Level3Id = Integer.parseInt(podgroup);
													}
													
													// Переходим на 2 уровень
													if (groupLevel == GroupLevel.Level1){
														groupLevel = GroupLevel.Level2;
														String podgroup = ((TextView) view.findViewById(R.id.mkb10id)).getText().toString();
														GroupLevel.Level2Id = Integer.parseInt(podgroup);
													}
													
													// Переходим на 1 уровень из основного меню
													if (groupLevel == GroupLevel.MainLevel) {
														groupLevel = GroupLevel.Level1;
														String podgroup = ((TextView) view.findViewById(R.id.mkb10id)).getText().toString();
														GroupLevel.Level1Id = Integer.parseInt(podgroup);
													}
													// The list is reloaded for the new level before the
													// title is rebuilt from the stored parent ids.
													ResetListViewMKB();
													SetActionBarTitle();
												}else{
													String podgroup = ((TextView) view.findViewById(R.id.mkb10id)).getText().toString();
													Intent intent = new Intent(ActionBarMain.this, DetailsMkb.class);
													intent.putExtra("id", podgroup);
													startActivity(intent);
												}
											}
										});
					} catch (Exception e1) {
					}
				}
				// Cleared so that a later onCreate in the same process skips the free-space error
				// path.
				StaticData.isFirstRun = false;
			
			LinearLayout layoutAds = (LinearLayout) this
					.findViewById(R.id.mkbadslayout);
			// The ad banner is added only when no unpacking error was raised.
			AddAdMobModule(layoutAds);
		}
	}

	/*
	 * SetUserSelectMkbListKeyDown - обработка нажатия кнопки "назад"
	 */
	public void SetUserSelectMkbListKeyDown() {
		// On the main level finish() is requested, but the method still runs on and redraws the
		// same level. The checks go upward in order, so after one level is lowered, the later
		// checks test higher levels and nothing cascades; the GroupLevel ids are left as they
		// were.
		if (groupLevel == GroupLevel.MainLevel) {
			// Мы на нулевом уровне
			finish();
		}
		if (groupLevel == GroupLevel.Level1) {
			// Мы на первом уровне. вернуться на нулевой уровень
			groupLevel = GroupLevel.MainLevel;
		}
		if (groupLevel == GroupLevel.Level2) {
			// Мы на 2 уровне. вернуться на первый уровень
			groupLevel = GroupLevel.Level1;
		}
		if (groupLevel == GroupLevel.Level3) {
			// Мы на 3 уровне. вернуться на второй уровень
			groupLevel = GroupLevel.Level2;
		}
		SetActionBarTitle();
		ResetListViewMKB();
	}

	/**
	 * SetActionBarTitle - Настройка заголовков
	 */
	public void SetActionBarTitle() {
		// Title and subtitle are first reset to the defaults, so going back to the main level
		// clears them. Level1 shows the Level1 row's code, and Level2 and Level3 add the Level2
		// row's code as subtitle. Any database error is swallowed, leaving whatever was set before
		// it.
		try {
			final ActionBar ab = getSupportActionBar();

			DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(this);
			dataBaseHelperClass.openDataBase();

			ab.setTitle("МКБ-10");
			ab.setSubtitle(null);
			
			if (groupLevel == GroupLevel.Level1) {
				Mkb10 mkb10 = dataBaseHelperClass.getMkb(GroupLevel.Level1Id);
				ab.setTitle(mkb10.getCode());
				ab.setSubtitle(null);
			}
			
			if (groupLevel == GroupLevel.Level2 || groupLevel == GroupLevel.Level3) {
				Mkb10 mkb10 = dataBaseHelperClass.getMkb(GroupLevel.Level1Id);
				ab.setTitle(mkb10.getCode());
				ab.setSubtitle(dataBaseHelperClass.getMkb(GroupLevel.Level2Id).getCode());
			}

			dataBaseHelperClass.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a smart-size banner, adds it to the given layout and requests an ad straight away.
	 */
	public void AddAdMobModule(LinearLayout layout) {
		// Инициализация и вызов AdMob модуля
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // MKB-10
		adView.setAdSize(AdSize.SMART_BANNER);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 *  Обработка менюшек
	 */
	
	@Override
	protected void onNewIntent(Intent intent) {
	    handleIntent(intent);
	}

	/**
	 * Expands the search item and submits the query, so it needs onCreateOptionsMenu to have set
	 * searchItem and searchView first.
	 */
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        MenuItemCompat.expandActionView(searchItem);
	        searchView.setQuery(query, true); // submit query now
	    }
	}

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Indicate this activity to add options to the menu.
        getMenuInflater().inflate(R.menu.main, menu);

        // Search feature.
     // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Kept in a field because handleIntent expands it later.
        searchItem = menu.findItem(R.id.action_search);
        
		// Collapsing the search view clears the filter and reloads the browse list at the level
		// that was current before the search.
		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Your logic for handling the "SearchCollapse" event
						// Возврат из режима поиска
						searchFilter = "";
						
						ResetListViewMKB();
						return true;
					}
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Your logic for handling the "SearchExpand" event
						return true;
					}
				});
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener(){
            public boolean onClose() {
            	searchFilter = "";
            	ResetListViewMKB();
                return true;
            }
        });
        
        // On submit the list is reset and then page zero of getAllMkbs is loaded with the
        // searchFilter that onQueryTextChange has been updating as text was typed. The submitted
        // text is stored afterwards.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchText) {
            	ResetListViewMKB();
            	
        		DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(
        				ActionBarMain.this);
        		dataBaseHelperClass.openDataBase();

            	List<Mkb10> mkb10List = dataBaseHelperClass.getAllMkbs(
            			CountItemListView, 0, searchFilter);
            	dataBaseHelperClass.close();	
            	mkb10ListAdapter.setDataAfterClear(mkb10List);
			    mkb10ListView.setOnScrollListener(new EndlessScrollListener());
            	searchFilter = searchText;

                return true;
            }
            // Each keystroke stores the text as the filter and reloads page zero. Returning false
            // leaves the SearchView's own handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
            	onChangeSearchText = false;
            	
            	searchFilter = newText;

            	// remove all and add the new one
				ResetListViewMKB();	
            	
                return false;
            }
        });
        
      	return true;
    }
    
    /*
     * Сброс контрола обзора
     */
	private void ResetListViewMKB() {
    	// Incrementing here makes any MkbAsyncTask still running drop its result.
    	onChangeSearchText = false;
    	listResetCount++;
    	
    	List<Mkb10> mkb10List = GetMkbListSelectedList(groupLevel, CountItemListView, 0);
		mkb10ListAdapter.setDataAfterClear(mkb10List);
	    // A new listener is needed because the old one's page counter and item total describe the
	    // previous list and would request the wrong offsets.
	    mkb10ListView.setOnScrollListener(new EndlessScrollListener());
	}
    
    
    /**
     * Получение списка рубрик.
     */
    public List<Mkb10> GetMkbListSelectedList(int groupLevel, int CountItemListView, int offset) {
    	// A non-empty searchFilter overrides the level and runs a text search. Otherwise each
    	// level lists the children of its stored parent id. An unknown level returns an empty
    	// list, and each call opens and closes its own connection.
    	DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(ActionBarMain.this);
    	dataBaseHelperClass.openDataBase();
    	
    	List<Mkb10> mkb10List = new ArrayList<Mkb10>();
    	
    	if (searchFilter.length() == 0){
	    	if (groupLevel == GroupLevel.MainLevel) {
	    		mkb10List = dataBaseHelperClass.getAllMkbsRazdel(CountItemListView, offset);
	    	}
	    	if (groupLevel == GroupLevel.Level1) {
	    		mkb10List = dataBaseHelperClass.getAllMkbsRazdelLevel1(GroupLevel.Level1Id, CountItemListView, offset);
	    	}
	    	if (groupLevel == GroupLevel.Level2) {
	    		mkb10List = dataBaseHelperClass.getAllMkbsRazdelLevel2(GroupLevel.Level2Id, CountItemListView, offset);
	    	}
	    	if (groupLevel == GroupLevel.Level3) {
	    		mkb10List = dataBaseHelperClass.getAllMkbsRazdelLevel3(GroupLevel.Level3Id, CountItemListView, offset);
	    	}
    	}else{
    		mkb10List = dataBaseHelperClass.getAllMkbs(CountItemListView, offset, searchFilter);
    	}

    	dataBaseHelperClass.close();
        return mkb10List;
    }
	
    
	/*
	 * Выбор действий на кнопки: избранное (откроется Favorites) или окно "О программе"
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_item_1 opens Favorites and action_settings shows the About dialog; any other item
		// goes to the default handling.
		boolean result = true;
		Log.d("MENU", "Cliced MenuItem is " + item.getTitle());
		switch (item.getItemId()) {
		case R.id.action_item_1:
			Intent intent = new Intent(ActionBarMain.this, Favorites.class);
			startActivity(intent);
			break;
		case R.id.action_settings:
			dlgAbout.show(getSupportFragmentManager(), "dlgAbout");
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/*
	 *  Кнопка назад
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean result;
        // The back key clears the search and steps up one level instead of closing the screen at
        // once; all other keys keep their default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	searchFilter = "";
        	SetUserSelectMkbListKeyDown();
        	result = true;
        }
        else {
        	result = super.onKeyDown(keyCode, event);
        }   
        return result;
    }   
   
    
    public void ParseJsonMkb(JSONObject jsonObjectMkb) {
		try {
			JSONArray jsonArray = jsonObjectMkb
					.getJSONArray("calendarApps");
			MkbDataBase dbMkb = new MkbDataBase(this);

			for (int n = 0; n < jsonArray.length(); n++) {
				Mkb10 mkb10 = new Mkb10();
			}

			dbMkb.close();
		} catch (Exception e) {
			Log.d("JSONPARSE", "MKB json parse failed " + e.getMessage());
		}
	}
    
    
	/**
	 * Loads one further page off the UI thread and adds it to the list only if no reset happened
	 * in between.
	 */
	public class MkbAsyncTask extends
			AsyncTask<String, Integer, List<Mkb10>> {

		int _currentPage = 0;
		/**
		 * Captured when the task is built on the UI thread, so it records the reset generation the
		 * page was requested for.
		 */
		int _listResetCount = listResetCount;
		List<Mkb10> UploadsListMkb = new ArrayList<Mkb10>();
		ArrayList<HashMap<String, String>> UploadsList = new ArrayList<HashMap<String, String>>();

		MkbAsyncTask(int currentPage) {
			_currentPage = currentPage;
		}

		@Override
		protected void onPreExecute() {
			// The progress row stays visible until onPostExecute hides it, whether or not the
			// result is used.
			mkbprogresslayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Mkb10> doInBackground(String... params) {
			DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(
					ActionBarMain.this);
			try {
				dataBaseHelperClass.createDataBase();
				dataBaseHelperClass.openDataBase();

				int limit = CountItemListView;
				// For example, page 3 reads rows 75 to 99.
				int offset = _currentPage * CountItemListView;

				// groupLevel and searchFilter are read from the activity at run time. If anything
				// throws, the task returns the empty list, and no rows are added.
				UploadsListMkb = GetMkbListSelectedList(groupLevel, limit, offset);
				
			} catch (Exception e) {
			}
			dataBaseHelperClass.close();

			return UploadsListMkb;
		}

		@Override
		protected void onPostExecute(final List<Mkb10> result) {
			// A page started before the last reset belongs to an old filter or level and is dropped.
			if (_listResetCount == listResetCount) {
				mkb10ListAdapter.setData(result);
			}
			mkbprogresslayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the next page when the user scrolls near the end. loading starts true, so the first
	 * call with 25 items only records that total and moves currentPage to 1. After that, a task is
	 * started once the rows below the visible ones are no more than 10: with total 25, visible 8
	 * and first 7, 17 ≤ 17 triggers it. If a page adds no rows, the total never grows and no
	 * further pages are requested.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		private int visibleThreshold = 10;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int page) {
			currentPage = page;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				new MkbAsyncTask(currentPage).execute();
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

}
