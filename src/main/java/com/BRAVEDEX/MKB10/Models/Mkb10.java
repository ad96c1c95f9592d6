/*
 * Holds one classification row: its own id, parent and group ids, code, name, search and info
 * text, and a favorite flag. A filter string set together with code or name drives the WithFilter
 * getters, which wrap each case-insensitive match in red HTML font tags.
 */
package com.BRAVEDEX.MKB10.Models;

public class Mkb10 {
	int _id, _groupid, _parentid;
	String _code, _name, _namesearch, _info, _filtr;
	Boolean _favorites;

	/**
	 * Wraps every case-insensitive occurrence of substr in a red font tag and keeps the original
	 * casing; a null or empty substr returns oldstr unchanged. Example: oldstr Abcab with substr
	 * ab yields the tagged Ab, then c, then the tagged ab.
	 */
	public static String selectFiltredSubstring(String oldstr, String substr)
	{
		if(substr== null || substr.isEmpty())
		{
			return oldstr;
		}
		String newstr = "";
		String lcaseoldstr = oldstr.toLowerCase();
		int len = substr.length();
		substr = substr.toLowerCase();

		
		int ind = lcaseoldstr.indexOf(substr);
		while (ind != -1)
		{
			newstr = newstr + oldstr.substring(0, ind) + "<font color=\"red\">";
			newstr = newstr + oldstr.substring(ind, ind + len);
			newstr = newstr + "</font>";

			// Both copies are cut at the same offset, so an index found in the lowercase copy
			// still slices the original text correctly.
			oldstr = oldstr.substring(ind + len);
			lcaseoldstr = lcaseoldstr.substring(ind + len);
			ind = lcaseoldstr.indexOf(substr);
		}
		newstr = newstr + oldstr;
		return newstr;
	}
	
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public int getParentId() {
		return _parentid;
	}

	public void setParentId(int parentid) {
		this._parentid = parentid;
	}

	public int getGroupId() {
		return _groupid;
	}

	public void setGroupId(int groupid) {
		this._groupid = groupid;
	}

	public String getCode() {
		return this._code;
	}
	public String getCodeWithFilter() {
		return selectFiltredSubstring(this._code , this._filtr);
	}

	public void setCode(String code) {
		this._code = code;
	}
	public void setCode(String code, String filter) {
		this._code = code;
		this._filtr = filter;		
	}

	public String getName() {
		return this._name;
	}
	public String getNameWithFilter() {
		return selectFiltredSubstring(this._name , this._filtr);
	}
	
	public void setName(String name) {
		this._name = name;
	}
	public void setName(String name, String filter) {
		this._name = name;
		this._filtr = filter;		
	}
	

	public String getNameSearch() {
		return this._namesearch;
	}

	public void setNameSearch(String namesearch) {
		this._namesearch = namesearch;
	}

	public String getInfo() {
		return this._info;
	}

	public void setInfo(String info) {
		this._info = info;
	}

	
	public void setFavorites(Boolean favorites) {
		this._favorites = favorites;
	}
	/**
	 * Only a string that parses to 1 marks a favorite; a parse failure on null or non-numeric
	 * input is swallowed and gives false.
	 */
	public void setFavorites(String favorites) {
		Boolean isfavorites = false;
		
		try{
		if(Integer.parseInt(favorites)==1)
			isfavorites = true;
		}
		catch (Exception e)
		{
			
		}
		this.setFavorites(isfavorites);
	}
	
	public Boolean getFavorites() {
		return this._favorites;
	}
}
