/*
 * Shows conversations as two kinds of row. Entries whose getType is 2 become
 * ConversationNewRequestView rows bound as ConversationFriendRequest, and all others become
 * ConversationViewItem rows bound as DuduConversation. getItemViewType drives both the getView
 * dispatch and the list view's recycling, so the casts in the two build methods depend on type 2
 * entries being friend requests and all others being conversations. init must run before addAll,
 * removeAll or getCount, because datas starts null.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.ConversationNewRequestView;
import me.torrenor.mobileedu.adapter.item.ConversationNewRequestView_;
import me.torrenor.mobileedu.adapter.item.ConversationViewItem;
import me.torrenor.mobileedu.adapter.item.ConversationViewItem_;
import me.torrenor.mobileedu.bean.ConversationFriendRequest;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.DuduConversation;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ConversationListAdapter extends BaseAdapter {
	
	@RootContext
	Context context;
	  
	private List<BaseConversation> datas;
	
    /**
     * Two view types, matching the constants 0 and 1. getItemViewType must return only these
     * values.
     */
    private int VIEW_TYPE_COUNT = 2;
    private static final int CONTACT_CONVERSATION_TYPE = 0;
    private static final int NEW_REQUEST_CONVERSATION_TYPE = 1; 

	public void init() {
		datas = new ArrayList<BaseConversation>();
	}
	
	public void addAll(List<BaseConversation> inDatas)
	{
		// A null list is ignored and the existing rows stay.
		if (inDatas != null)
		{
			datas.clear();
			datas.addAll(inDatas);
			notifyDataSetChanged();
		}
	}
	
	public void removeAll() {
		this.datas.clear();
		this.notifyDataSetChanged();
	}
	
	public void removeOne(int index){
		// An index at or past the end is ignored without a notify.
		if(index<datas.size()){
			this.datas.remove(index);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {		
		return datas.size();
	}

	@Override
	public BaseConversation getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
	    View result = null;
	    switch(type){
	    case NEW_REQUEST_CONVERSATION_TYPE:
	    	result = buildNewRequestConversationView(position,view);
	    	break;
	    case CONTACT_CONVERSATION_TYPE:
	    // Any unknown type falls through to the contact conversation row.
	    default:
	    	result = buildContactConversationView(position,view);
	    	break;
	    }
		return result;
	}
	
	private View buildNewRequestConversationView(int position, View view) {
		ConversationNewRequestView item = null;
		// Reusing the view as this class is valid because the list view hands back only views of
		// the same type.
		if (view == null) {
			item = ConversationNewRequestView_.build(context);
            
        } else {
        	item = (ConversationNewRequestView) view;
        }
		
		ConversationFriendRequest friendRequest = (ConversationFriendRequest) datas.get(position);
		item.bind(friendRequest);
		return item;
	}

	private View buildContactConversationView(int position, View view) {
		ConversationViewItem item = null;
		if (view == null) {
			item = ConversationViewItem_.build(context);
        } else {
        	item = (ConversationViewItem) view;
        }
		DuduConversation conversation = (DuduConversation) datas.get(position);
		item.bind(conversation);
		return item;
	}

	@Override
    public int getItemViewType(int position){
		BaseConversation baseConversation = datas.get(position);
		// conversation type 2 is a friend request conversation
        return baseConversation.getType() == 2 ? 
        		NEW_REQUEST_CONVERSATION_TYPE : CONTACT_CONVERSATION_TYPE;
    }
    
    @Override
    public int getViewTypeCount(){
        return VIEW_TYPE_COUNT;
    } 
}
