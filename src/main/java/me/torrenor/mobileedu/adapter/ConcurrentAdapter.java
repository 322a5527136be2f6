/*
 * Keeps a list for an Android list view in two copies. Writers add to or replace a staging list
 * while holding its lock, and the list view reads a second list. Every mutator sets count to -1
 * and calls notifyDataSetChanged. The next getCount then copies the staging list into the read
 * list and caches its size. getItem reads only the copy, so after a change getCount must run
 * before getItem can see the new items.
 */
package me.torrenor.mobileedu.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ConcurrentAdapter<T> extends BaseAdapter {

	/**
	 * The staging list that all mutators change; it also serves as the lock object.
	 */
	private List<T> objectsCached = new ArrayList<T>();

	private List<T> objects = new ArrayList<T>();


	/**
	 * A value of -1 means the copy is stale. Any other value is the size of objects at the last
	 * copy.
	 */
	private int count = -1;

	@Override
	public int getCount() {

		if (count == -1) {
			synchronized (objectsCached) {
				objects.clear();
				objects.addAll(objectsCached);
				count = objects.size();
				return count;
			}
		} else {
			return count;
		}
	}

	@Override
	public T getItem(int pos) {
		// The check runs against the copy, not the staging list. For example, after three
		// addOneData calls with no getCount in between, objects is still empty and getItem(0)
		// throws.
		if (pos < 0 || pos >= objects.size()) {

			throw new IllegalArgumentException("IllegalArgument pos:" + pos);
		}
		return objects.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addOneData(T non) {
		synchronized (objectsCached) {
			objectsCached.add(non);
			count = -1;
			notifyDataSetChanged();
		}

	}

	public void addAllDatas(List<T> data) {
		synchronized (objectsCached) {
			objectsCached.addAll(data);
			count = -1;
			notifyDataSetChanged();
		}

	}

	public void addAllDatas(T[] data) {
		synchronized (objectsCached) {
			for (T t : data) {
				objectsCached.add(t);
			}
			count = -1;
			notifyDataSetChanged();
		}

	}

	public void setAllDatas(List<T> data) {
		synchronized (objectsCached) {

			objectsCached.clear();
			objectsCached.addAll(data);
			count = -1;
			notifyDataSetChanged();
		}

	}

	public void setAllDatas(T[] data) {
		synchronized (objectsCached) {
			objectsCached.clear();
			for (T t : data) {
				objectsCached.add(t);
			}
			count = -1;
			notifyDataSetChanged();
		}
	}

	public void removeData(T data) {
		synchronized (objectsCached) {
			// Removes only the first equal element. If the item is absent, the list is unchanged,
			// but it is still marked stale and notified.
			objectsCached.remove(data);
			count = -1;
			notifyDataSetChanged();
		}
	}

}
