/*
 * Lists CountryData entries, each drawn as a CountryAdapterItem bound with its position. init
 * creates an empty list. getCount returns 0 while the list is null, but getItem and getView index
 * it directly.
 */
package me.torrenor.mobileedu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.CountryAdapterItem;
import me.torrenor.mobileedu.adapter.item.CountryAdapterItem_;
import me.torrenor.mobileedu.model.CountryData;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CountryAdapter extends BaseAdapter {
	
	@RootContext
	Context context;
	
	private List<CountryData> datas;
	
	public void init() {
		datas = new ArrayList<CountryData>();
	}
	
	public List<CountryData> getData(){
		return this.datas;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it appear here. No
	 * notify is sent; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<CountryData> mDatas){
		this.datas = mDatas;
	}

	@Override
	public int getCount() {		
		return datas != null?datas.size():0;
	}

	@Override
	public CountryData getItem(int position) {		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CountryData c = datas.get(position);
		CountryAdapterItem item = null;
		if (v == null) {
			item = CountryAdapterItem_.build(context);
			
        } else {
            // Recycled views are reused, since this adapter has only one view type.
            item = (CountryAdapterItem) v;
        }
		item.bind(c,position);
		return item;
	}

}
