/*
 * Shows one MKB-10 entry chosen by the "id" string extra, with its parent's code and name. Tapping
 * the detail block copies "code name" to the clipboard. The menu offers up navigation, which
 * closes the screen, and Favorites.
 */
package com.BRAVEDEX.MKB10.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BRAVEDEX.MKB10.DataBase.DataBaseHelperClass;
import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10free.R;

public class DetailsMkb extends ActionBarActivity implements View.OnClickListener {

	int id;
	String copyTextDs = "";
	
	LinearLayout detailsLayoutBufer;

	 @Override public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 // Раскладка
		 setContentView(R.layout.detailsmkb);
		 
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setHomeButtonEnabled(true);
		 
		 //Получаем переданный id РУБРАТОРА
		 String idStr = getIntent().getStringExtra("id"); 

		 // With a missing or empty id the fields stay blank and copyTextDs stays "", so a tap
		 // copies an empty string.
		 if (idStr != null && idStr.length() > 0){
			 // Заполним данные
			 id = Integer.parseInt(idStr);
			 
	        DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(this);
	        dataBaseHelperClass.openDataBase();	        
			Mkb10 mkb10 = dataBaseHelperClass.getMkb(id);
			// The parent is looked up by getParentId on the same open connection before it is
			// closed.
			Mkb10 mkb10Parent = dataBaseHelperClass.getMkb(mkb10.getParentId());
			dataBaseHelperClass.close();
			
			TextView detailgroup = (TextView)findViewById(R.id.detailgroup);
			TextView detailgroupname = (TextView)findViewById(R.id.detailgroupname);
			TextView detailds = (TextView)findViewById(R.id.detailds);
			TextView detaildsname = (TextView)findViewById(R.id.detaildsname);
			
			// "root" is removed from the parent's code and name, so a top-level parent shows only
			// what is left.
			detailgroup.setText(mkb10Parent.getCode().replace("root", ""));
			detailgroupname.setText(mkb10Parent.getName().replace("root", ""));
			detailds.setText(mkb10.getCode());
			detaildsname.setText(mkb10.getName());
			// A code "A00" with name "X" gives the copied text "A00 X".
			copyTextDs = mkb10.getCode() + " " + mkb10.getName();
		}
		 detailsLayoutBufer = (LinearLayout)findViewById(R.id.detailsLayoutBufer);
		 detailsLayoutBufer.setOnClickListener(this);
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_details, menu);
	    return true;
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()){
	    case R.id.detailsLayoutBufer:
	    	    Toast.makeText(DetailsMkb.this, "Скопировано в буфер обмена", Toast.LENGTH_SHORT).show(); 
	    	     ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
	    	     cm.setText(copyTextDs);
	        break;
	    }		
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 String selectedMenu = String.valueOf(item.getTitle());
		 // Any item whose title is exactly nine characters long opens Favorites. This check runs
		 // before the id switch, so that item then also reaches the default branch.
		 if (selectedMenu.length() == 9){
			 Intent intent = new Intent(DetailsMkb.this, Favorites.class);
		     startActivity(intent);								    
		 }
		 
		 switch (item.getItemId()) {
		 // The up button closes this screen and returns to the one that opened it.
		 case android.R.id.home:
			 finish();
			 return true;

		 default:
			 return super.onOptionsItemSelected(item);
		 }
	 }

}
