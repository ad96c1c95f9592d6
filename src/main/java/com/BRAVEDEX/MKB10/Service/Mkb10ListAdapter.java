/*
 * Backs a list of classification rows, inflating or reusing a row layout per item and filling code
 * and name with filter highlights rendered as HTML, plus the ids as plain text. Each row's star
 * icon toggles the favorite: the click opens the database, reloads the row by the id stored as the
 * view tag, flips the stored flag, updates the in-memory row and icon, shows a short toast and
 * closes the database.
 */
package com.BRAVEDEX.MKB10.Service;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BRAVEDEX.MKB10.DataBase.DataBaseHelperClass;
import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10free.R;

import java.util.ArrayList;
import java.util.List;

public class Mkb10ListAdapter extends BaseAdapter {

	private List<Mkb10> mkb10Rows = new ArrayList<Mkb10>();
	private LayoutInflater inflater;
	int iconFavoriteOff = android.R.drawable.btn_star_big_off;
	int iconFavoriteOn = android.R.drawable.btn_star_big_on;
	Context _context;
	
	public Mkb10ListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		_context = context;
	}
	
	/**
	 * Appends to the current rows rather than replacing them; a null list only triggers a refresh.
	 */
	public void setData(List<Mkb10> data) {

		if (mkb10Rows == null) {
			mkb10Rows = new ArrayList<Mkb10>();
		}

		if (data != null) {
			mkb10Rows.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Starts from a fresh list, so earlier rows are dropped before the new items are added.
	 */
	public void setDataAfterClear(List<Mkb10> data) {

		mkb10Rows = new ArrayList<Mkb10>();
		if (data != null) {
			mkb10Rows.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mkb10Rows.size();
	}

	@Override
	public Object getItem(int i) {
		return mkb10Rows.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Item ids are simply positions, so they change whenever the list contents shift.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		Mkb10 mkb10 = (Mkb10) getItem(i);
		if (view == null) {
			// A recycled view keeps its old tag, listener and icon, so each of them is reset below
			// for the current row.
			view = inflater.inflate(R.layout.mkb10detail, null);
		}
		
		
		ImageView imageViewNotSelect = (ImageView) view.findViewById(R.id.imageViewNotSelect);
		imageViewNotSelect.setImageResource(iconFavoriteOff);
		imageViewNotSelect.setTag(mkb10.getId());
		imageViewNotSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reads the flag from the database rather than from the row object, so the toggle
				// follows the stored state.
				DataBaseHelperClass dataBaseHelperClass = new DataBaseHelperClass(_context);
				dataBaseHelperClass.openDataBase();
				
				String str = v.getTag().toString();
				Mkb10 mkb10Favorites = null;
						if(str!=null && str.length()>0)
						{
							int id = Integer.parseInt(str);
							mkb10Favorites=dataBaseHelperClass.getMkb(id);
						}				
				if(mkb10Favorites!=null)
				{
					if(mkb10Favorites.getFavorites())
					{
						dataBaseHelperClass.setMkbFavorites(str,  false);
						mkb10.setFavorites(false);
						// The clicked view carries this id itself, so the lookup resolves to that
						// same image view.
						ImageView imageView = (ImageView) v.findViewById(R.id.imageViewNotSelect);
						imageView.setImageResource(iconFavoriteOff);
						Toast.makeText(_context, "Удалено из избранного", Toast.LENGTH_SHORT).show();
						
					}
					else
					{
						dataBaseHelperClass.setMkbFavorites(str,  true);
						mkb10.setFavorites(true);
						ImageView imageView = (ImageView) v.findViewById(R.id.imageViewNotSelect);
						imageView.setImageResource(iconFavoriteOn);
						Toast.makeText(_context, "Добавлено в избранное", Toast.LENGTH_SHORT).show();
					}					
				}
				dataBaseHelperClass.close();
				
			}
		});
		
		// The icon starts off and switches on only when the row is marked as a favorite.
		imageViewNotSelect.setImageResource(iconFavoriteOff);
		if (mkb10.getFavorites())
		{
			imageViewNotSelect.setImageResource(iconFavoriteOn);
		}
		

		TextView mkb10code = (TextView) view.findViewById(R.id.mkb10code);
		mkb10code.setText(Html.fromHtml(mkb10.getCodeWithFilter()));
		

		TextView mkb10name = (TextView) view.findViewById(R.id.mkb10name);
		mkb10name.setText(Html.fromHtml(mkb10.getNameWithFilter()));

		// Ids are written as text into the row alongside the visible code and name.
		TextView mkb10id = (TextView) view.findViewById(R.id.mkb10id);
		mkb10id.setText(""+mkb10.getId());
		TextView mkb10parentid = (TextView) view.findViewById(R.id.mkb10parentid);
		mkb10parentid.setText(""+mkb10.getParentId());
		TextView mkb10groupid = (TextView) view.findViewById(R.id.mkb10groupid);
		mkb10groupid.setText(""+mkb10.getGroupId());

		
		
		return view;

	}
	
	private void CheckFavoriteImage(Boolean favorites, ImageView imageViewNotSelect )
	{
		if (favorites!= null && favorites )
			imageViewNotSelect.setImageResource(iconFavoriteOn);
		else
			imageViewNotSelect.setImageResource(iconFavoriteOff);
	}
}
