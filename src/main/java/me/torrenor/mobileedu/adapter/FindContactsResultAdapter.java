/*
 * Shows find-friends search results in a list that mixes three kinds of rows: LetterHeader
 * headings, DuduContact people and DuduGroup groups, each told apart by its runtime class. addAll
 * replaces the rows, and getView builds or reuses the matching item view and binds it with the row
 * and the callback set through setListener. After a request, updateNewRequestStatus and
 * updateAccept find the row by id, change its state in place and refresh the list.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.RemoteContactItemNoFrom;
import me.torrenor.mobileedu.adapter.item.RemoteContactItemNoFrom_;
import me.torrenor.mobileedu.adapter.item.SearchGroupResultItem;
import me.torrenor.mobileedu.adapter.item.SearchGroupResultItem_;
import me.torrenor.mobileedu.adapter.item.StringItem;
import me.torrenor.mobileedu.adapter.item.StringItem_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.listener.BaseContactAdapterCallback;
import me.torrenor.mobileedu.listener.ItemListener;
import me.torrenor.mobileedu.model.LetterHeader;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 找朋友对搜索到的结果进行展示的adapter
 */
@EBean
public class FindContactsResultAdapter extends BaseAdapter implements ItemListener {

  /**
   * Rows are kept in display order. addAll puts a copy of the given list's elements in place of
   * the old rows.
   */
  private List<Object> datas = new ArrayList<>();

  //判断是分组标题还是联系人条目
  private static final int VIEW_TYPE_INDICATOR = 0;
  private static final int VIEW_TYPE_CONTACT = 1;
  private static final int VIEW_TYPE_GROUP = 2;
  private static int VIEW_TYPE_COUNT = 3;

  @RootContext
  Context context;

  private BaseContactAdapterCallback baseContactAdapterCallback;

  public void setListener(BaseContactAdapterCallback l) {
    baseContactAdapterCallback = l;
  }

  public void addAll(List<Object> datas) {
    this.datas.clear();
    this.datas.addAll(datas);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return datas.size();
  }

  @Override
  public Object getItem(int position) {
    return position >= 0 && position < datas.size() ? datas.get(position) : null;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // getViewTypeCount reports three types, so the list only hands back a recycled view made for
    // the same type, which keeps the casts below valid.
    int type = getItemViewType(i);
    switch (type) {
      case VIEW_TYPE_INDICATOR:
        LetterHeader indicator = (LetterHeader) datas.get(i);
        StringItem headItem;
        if (view == null) {
          headItem = StringItem_.build(context);
          view = headItem;
        } else {
          headItem = (StringItem) view;
          view = headItem;
        }
        headItem.bind(indicator, false);
        break;
      case VIEW_TYPE_CONTACT:
        DuduContact duduContact = (DuduContact) datas.get(i);
        RemoteContactItemNoFrom remoteContactItem;
        if (view == null) {
          remoteContactItem = RemoteContactItemNoFrom_.build(context);
        } else {
          remoteContactItem = (RemoteContactItemNoFrom) view;
        }

        remoteContactItem.bind(duduContact, i, ContactListType.FIND_SEARCH, baseContactAdapterCallback);
        view = remoteContactItem;
        break;
      case VIEW_TYPE_GROUP:
        DuduGroup duduGroup = (DuduGroup) datas.get(i);
        SearchGroupResultItem groupItem;
        if (view == null) {
          groupItem = SearchGroupResultItem_.build(context);
        } else {
          groupItem = (SearchGroupResultItem) view;
        }
        groupItem.bind(duduGroup, i, baseContactAdapterCallback);
        view = groupItem;
        break;
    }
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
  }

  @Override
  public int getItemViewType(int position) {
    // Anything that is neither a LetterHeader nor a DuduContact falls into the group type, so a
    // row of any other class would fail the DuduGroup cast in getView.
    Object mObject = datas.get(position);
    if (mObject instanceof LetterHeader) {
      return VIEW_TYPE_INDICATOR;
    } else if (mObject instanceof DuduContact) {
      return VIEW_TYPE_CONTACT;
    } else {//分组
      return VIEW_TYPE_GROUP;
    }
  }

  @Override
  public void onClick(int position) {

  }

  @Override
  public void onLongClick(int position) {

  }

  /**
   * 添加好友成功后处理。
   */
  public void updateNewRequestStatus(String duduUid) {
    // Stops at the first match. A contact whose uid equals the given id becomes REQUEST_SENT, or a
    // group whose group id equals it is flagged as having a request sent. The same id string is
    // checked against both kinds of row.
    for (int i = 0; i < datas.size(); i++) {
      Object obj = datas.get(i);
      if (obj instanceof DuduContact) {
        DuduContact temp = (DuduContact) obj;
        if (temp.getDuduUid().equals(duduUid)) {
          temp.setPersonType(ContactType.REQUEST_SENT);
          // Only a matching row triggers a refresh; an id that matches nothing leaves the list
          // untouched.
          notifyDataSetChanged();
          return;
        }
      } else if (obj instanceof DuduGroup) {
        DuduGroup duduGroup = (DuduGroup) obj;
        if (duduGroup.getGroupId().equals(duduUid)) {
          duduGroup.setIsSendRequest(true);
          notifyDataSetChanged();
          return;
        }
      }
    }
  }

  public void updateAccept(String duduUid) {
    // Group rows are skipped here. The first contact whose uid matches becomes REQUEST_APPROVE and
    // the list refreshes; no match changes nothing.
    for (int i = 0; i < datas.size(); i++) {
      Object obj = datas.get(i);
      if (obj instanceof DuduContact) {
        DuduContact temp = (DuduContact) obj;
        if (temp.getDuduUid().equals(duduUid)) {
          temp.setPersonType(ContactType.REQUEST_APPROVE);
          notifyDataSetChanged();
          return;
        }
      }
    }
  }
}
