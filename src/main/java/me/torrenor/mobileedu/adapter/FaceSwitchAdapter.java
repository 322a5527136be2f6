/*
 * Lists FaceSwitch buttons in a RecyclerView and highlights the one flagged as selected, keeping
 * the selection as a flag inside each FaceSwitch rather than as a position in the adapter. init
 * must run first to create the list and store the click listener. addAll appends items. A click
 * reports its position through AdapterView.OnItemClickListener, and changeSelected moves the flag
 * from the old item to the new one.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.FaceSwitch;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FaceSwitchAdapter extends RecyclerView.Adapter<FaceSwitchAdapter.FaceSwitchViewHolder> {

  @RootContext
  Context context;

  private ArrayList<FaceSwitch> datas;
  private AdapterView.OnItemClickListener itemClickListener;

  public void init(AdapterView.OnItemClickListener itemClickListener) {
    datas = new ArrayList<>();
    this.itemClickListener = itemClickListener;
  }

  public void addAll(ArrayList<FaceSwitch> temps) {
    datas.addAll(temps);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return datas.size();
  }

  @Override
  public void onBindViewHolder(FaceSwitchViewHolder faceSwitchViewHolder, final int i) {
    FaceSwitch faceSwitch = datas.get(i);
    // Selected items get the clicked background and the others a transparent one. The icon comes
    // from each item's own resource id.
    int faceBg = faceSwitch.isSelect() ? R.drawable.btn_face_switch_click : R.drawable.shape_transparent;
    faceSwitchViewHolder.relative_face.setBackgroundResource(faceBg);
    faceSwitchViewHolder.img_switch.setBackgroundResource(faceSwitch.getBtnResId());
    faceSwitchViewHolder.relative_face.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null) {
          // The position captured at bind time is passed as both position and id, and the parent
          // is null, so the listener must not rely on its AdapterView argument.
          itemClickListener.onItemClick(null, v, i, i);
        }
      }
    });
  }

  @Override
  public FaceSwitchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(context).inflate(R.layout.item_face_switch, viewGroup, false);
    FaceSwitchViewHolder h = new FaceSwitchViewHolder(v);
    return h;
  }

  public void changeSelected(int p) {
    // If nothing is flagged, pOld is 0. For p = 2 that clears index 0 (already clear) and selects
    // index 2. For p = 0 nothing changes. Both indices must exist in the list, or get throws.
    int pOld = getSelectedPosition();
    if (p != pOld) {
      datas.get(pOld).setSelect(false);
      datas.get(p).setSelect(true);
      notifyDataSetChanged();
    }
  }

  public int getSelectedPosition() {
    // Returns the first flagged index, or 0 when no item is flagged.
    int pos = 0;
    for (int i = 0; i < datas.size(); i++) {
      if (datas.get(i).isSelect()) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  public class FaceSwitchViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout relative_face;
    private ImageView img_switch;

    public FaceSwitchViewHolder(View v) {
      super(v);
      relative_face = (RelativeLayout) v.findViewById(R.id.relative_face);
      img_switch = (ImageView) v.findViewById(R.id.img_switch);
    }
  }

}
