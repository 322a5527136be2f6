/*
 * Backs a RecyclerView of TemplateData rows, tracking which single template is selected, whether
 * templates are enabled, and each template's strength. Rows are found either by list position or
 * by the template's own index value, and several lookups fall back to the first row or a fixed
 * default when nothing matches. A click on a row marks it as the only selected one, redraws the
 * list and forwards the click to the AdapterView listener given to init.
 */
package me.torrenor.mobileedu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.viewholder.TemplateViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.TemplateViewHolder_;
import me.torrenor.mobileedu.model.TemplateData;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TemplateListAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

    /**
     * Null until init, so init must run before any other call.
     */
    private List<TemplateData> datas;
    @RootContext
    Context                    context;
    private AdapterView.OnItemClickListener listener;

    public void init(AdapterView.OnItemClickListener listener) {
        this.datas = new ArrayList<>();
        this.listener = listener;
    }

    public void addAll(List<TemplateData> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder vh, int position) {
        // The position is captured at bind time; the listener receives a null parent and an id of
        // 0.
        vh.bind(datas.get(position), () -> {
            selectOne(position);
            if (listener != null) listener.onItemClick(null, vh.itemView, position, 0);
        });
    }

    public void setTemplateEnable(boolean enable) {
        for (TemplateData data : datas) {
            data.setEnable(enable);
        }
        notifyDataSetChanged();
    }

    public TemplateData getOneData(int position) {
        return datas.get(position);
    }

    /**
     * Searches by index value; with no match it returns the first row, and on an empty list that
     * get throws.
     */
    public TemplateData getOneDataByIndex(int tIndex) {
        TemplateData data;
        Iterator<TemplateData> iterator = datas.iterator();
        while (iterator.hasNext()) {
            data = iterator.next();
            if (data.getIndex() == tIndex) {
                return data;
            }
        }
        return datas.get(0);
    }

    /**
     * Returns 0 when no row matches, the same answer as a real match at position 0.
     */
    public int getPositionByTemplateIndex(int tIndex) {
        for (int i = 0; i < datas.size(); i++) {
            TemplateData data = datas.get(i);
            if (data.getIndex() == tIndex) {
                return i;
            }
        }
        return 0;
    }

    public void selectOne(int position) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike selectOne this does not call notifyDataSetChanged, so the caller must refresh the
     * list.
     */
    public void selectOneByIndex(int index) {
        TemplateData data;
        for (int i = 0; i < datas.size(); i++) {
            data = datas.get(i);
            datas.get(i).setSelect(data.getIndex() == index);
        }
    }

    /**
     * If no row has the index, p stays 0 and the first row gets the strength; e.g. index 9 among
     * rows indexed 1 to 3 updates row 0.
     */
    public void changeTemplateStrength(int index, int strength) {
        int p = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getIndex() == index) {
                p = i;
                break;
            }
        }
        datas.get(p).setStrength(strength);
    }

    /**
     * Returns the index value of the first selected row, or 1 when none is selected.
     */
    public int getSelectIndex() {
        for (TemplateData data : datas) {
            if (data.isSelect()) {
                return data.getIndex();
            }
        }
        return 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int
            position) {
        // Inflating with a null root leaves out the parent's layout params; the annotation
        // suppresses the lint warning about that.
        View view = LayoutInflater.from(context).inflate(R.layout.item_beauty_template, null);
        return new TemplateViewHolder_(view);
    }
}
