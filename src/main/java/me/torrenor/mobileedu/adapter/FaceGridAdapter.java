/*
 * Feeds a grid with FaceData cells, drawing each one as a FaceGridItem or as a GifFaceGridItem
 * depending on the mode chosen in init. In static mode the grid shows one cell more than there are
 * faces, and that last cell is bound with null because getItem returns null past the end of the
 * list. init must run first, since the list only exists after it. addAll and removeAll then change
 * the list and refresh the grid.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.FaceGridItem;
import me.torrenor.mobileedu.adapter.item.FaceGridItem_;
import me.torrenor.mobileedu.adapter.item.GifFaceGridItem;
import me.torrenor.mobileedu.adapter.item.GifFaceGridItem_;
import me.torrenor.mobileedu.model.FaceData;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FaceGridAdapter extends BaseAdapter {

  @RootContext
  Context context;

  /**
   * Null until init runs. getAllDatas hands out this same instance, so a caller that changes it
   * must trigger the refresh itself.
   */
  private List<FaceData> faces;
  private boolean isStatic = true;

  public void init(boolean isStatic) {
    this.isStatic = isStatic;
    faces = new ArrayList<FaceData>();
  }

  public void addAll(List<FaceData> datas) {
    faces.addAll(datas);
    notifyDataSetChanged();
  }

  public void removeAll() {
    faces.clear();
    notifyDataSetChanged();
  }

  public List<FaceData> getAllDatas() {
    return faces;
  }

  @Override
  public int getCount() {
    // With three faces, static mode reports 4 cells and GIF mode reports 3.
    return isStatic ? faces.size() + 1 : faces.size();
  }

  @Override
  public Object getItem(int i) {
    return i < 0 || i >= faces.size() ? null : faces.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    RelativeLayout mView = null;
    // The mode is fixed per instance by init, and a recycled view is cast to the item class of
    // that mode, so views of the other class would fail the cast.
    if (isStatic) {
      FaceGridItem faceGridItem = null;
      if (view == null) {
        faceGridItem = FaceGridItem_.build(context);
        mView = faceGridItem;
      } else {
        faceGridItem = (FaceGridItem) view;
        mView = faceGridItem;
      }
      faceGridItem.bind((FaceData) getItem(i));
    } else {
      GifFaceGridItem faceGridItem = null;
      if (view == null) {
        faceGridItem = GifFaceGridItem_.build(context);
        mView = faceGridItem;
      } else {
        faceGridItem = (GifFaceGridItem) view;
        mView = faceGridItem;
      }
      faceGridItem.bind((FaceData) getItem(i));
    }
    return mView;
  }
}
