/*
 * Shows the rows marked as favorites in a list and opens the detail screen for a tapped row. On
 * creation it opens the database through DataBaseHelperClass, reads the favorites, closes the
 * connection and hands the list to Mkb10ListAdapter. A tap reads the row's id from a TextView
 * inside the item view and passes it to DetailsMkb as the "id" string extra. The action bar's up
 * button finishes the activity.
 */
package com.BRAVEDEX.MKB10.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRAVEDEX.MKB10.DataBase.DataBaseHelperClass;
import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10.Service.Mkb10ListAdapter;
import com.BRAVEDEX.MKB10free.R;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends ActionBarActivity implements View.OnClickListener {

    ListView listViewfavorites;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        listViewfavorites = (ListView) findViewById(R.id.listViewfavorites);

        DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(this);

        // Starts as an empty list so that, if opening or querying throws, the adapter still
        // receives an empty list.
        List<Mkb10> mkb10List = new ArrayList<Mkb10>();

        try {
            dataBaseHelperClass.openDataBase();
            mkb10List = dataBaseHelperClass.getMkbFavorites();

            dataBaseHelperClass.close();

        } catch (Exception e) {
            // Any failure, including openDataBase itself throwing, still releases the helper;
            // close checks for a null database on its own.
            dataBaseHelperClass.close();
        }

        Mkb10ListAdapter mkb10ListAdapter = new Mkb10ListAdapter(this);
        listViewfavorites.setAdapter(mkb10ListAdapter);
        mkb10ListAdapter.setData(mkb10List);

        listViewfavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Производим переход в активити с детальной информацией

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Получаем значение id в TextView по клику на item
                TextView mkb10id = (TextView) view
                        .findViewById(R.id.mkb10id);

                // Записываем полученное значение в строковую переменную idStr
                String idStr = mkb10id.getText().toString();

                // The id travels as a String taken from the row's displayed text, not from the
                // position or id arguments, so the receiver gets whatever the adapter wrote into
                // that view.
                Intent intent = new Intent(Favorites.this,DetailsMkb.class);

                // Передаем в метод значение для конкретного idStr

                intent.putExtra("id",idStr);

                // Производим переход на активити передав данные конкретного пункта
                // который нажал пользователь для отображения подробной информации
                startActivity(intent);

            }
        });
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Избранное");
        ab.setSubtitle(null);
        ab.setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen and returns to the previous one
            // on the back stack.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
