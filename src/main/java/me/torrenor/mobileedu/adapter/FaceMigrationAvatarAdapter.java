/*
 * Shows a RecyclerView of face template thumbnails and marks the one whose path equals the last
 * face avatar path kept in SystemSP_. setDatas replaces the whole list. Each bind reloads the
 * thumbnail, reads the stored path again to show or hide the border, and wires a click on the
 * image to the listener. getSelectedItemPos uses the same path comparison to find the marked row.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.FaceTemplateOutput;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.views.CGImageView;

public class FaceMigrationAvatarAdapter extends RecyclerView.Adapter<FaceMigrationAvatarAdapter.AvatarViewHolder> {
  /**
   * Owned copy: setDatas clears and refills it rather than keeping the caller's list.
   */
  private List<FaceTemplateOutput> datas = new ArrayList<>();
  private ObjectGetter<FaceTemplateOutput> listener;

  private LayoutInflater inflater;

  SystemSP_ systemSP;

  public FaceMigrationAvatarAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    systemSP = new SystemSP_(context);
  }

  public void setDatas(List<FaceTemplateOutput> datas) {
    this.datas.clear();
    this.datas.addAll(datas);
    notifyDataSetChanged();
  }

  @Override
  public AvatarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = inflater.inflate(R.layout.item_face_migration_avatar, viewGroup, false);
    return new AvatarViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AvatarViewHolder viewHolder, int i) {
    FaceTemplateOutput data = datas.get(i);
    viewHolder.bind(data);
  }

  @Override
  public int getItemCount() {
    return datas == null ? 0 : datas.size();
  }

  public void setOnItemClickListener(ObjectGetter<FaceTemplateOutput> listener) {
    this.listener = listener;
  }

  /**
   * Returns 0 both when the first item matches and when none does, so callers cannot tell these
   * two cases apart.
   */
  public int getSelectedItemPos() {
    if (datas != null) {
      int i = 0;
      for (FaceTemplateOutput data : datas) {
        // TextUtils.equals treats two nulls as equal, so an item with no path matches while no
        // avatar path is stored.
        if (TextUtils.equals(data.getPath(), systemSP.lastFaceAvatarPath().get())) {
          return i;
        }
        i++;
      }
    }
    return 0;
  }

  class AvatarViewHolder extends RecyclerView.ViewHolder {
    private View border;
    private CGImageView imageView;

    public AvatarViewHolder(View itemView) {
      super(itemView);
      imageView = (CGImageView) itemView.findViewById(R.id.id_face_avatar);
      border = itemView.findViewById(R.id.id_face_avatar_border);
    }

    public void bind(FaceTemplateOutput data) {
      imageView.load(data.getThumbImage(), ImageLoadType.ORIGINAL);

      // The preference is read on every bind, so after it changes, a notifyDataSetChanged is
      // enough to move the border.
      if (TextUtils.equals(data.getPath(), systemSP.lastFaceAvatarPath().get())) {
        border.setVisibility(View.VISIBLE);
      } else {
        border.setVisibility(View.GONE);
      }

      // The listener field is read when the click happens, so a listener set after binding still
      // receives clicks.
      imageView.setOnClickListener(v -> {
        if (listener != null) {
          listener.getter(data);
        }
      });
    }
  }
}
