/*
 * Shows the slots of a picture picker. Position 0 always shows an add button, and every later
 * position loads its list string with Glide and gets a delete button. Both kinds of tap go to the
 * same PictureClickListener with the position, so the listener can tell adding from deleting only
 * by whether the position is 0. Each branch switches which of the two views is clickable, so a
 * recycled view does not keep the click target of its previous role.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drasalor.tdwt.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片适配器
 */
public class PictureAdapter extends BaseAdapter {

    private Context context;
    /**
     * The entry at index 0 is never loaded as an image; its slot becomes the add button, but
     * getCount still counts it.
     */
    private List<String> pictures;
    /**
     * Called on taps with no null check, so a listener must be supplied.
     */
    private PictureClickListener listener;

    /**
     * 自定义布局点击的监听
     */
    public interface PictureClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * 适配器的构造方法
     */
    public PictureAdapter(Context context, List<String> pictures, PictureClickListener listener){
        this.context = context;
        this.pictures = pictures;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class PictureViewHolder{
        private RelativeLayout itemLayout,
                               pictureLayout;
        ImageView pictureImage;
        ImageView deleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder pictureViewHolder;
        // Inflated only when no recycled view is offered; a recycled view returns its holder from
        // the tag.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.picture_list_item, null);
            pictureViewHolder = new PictureViewHolder();
            pictureViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            pictureViewHolder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.picture_layout);
            pictureViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            pictureViewHolder.pictureImage = (ImageView) convertView.findViewById(R.id.picture_img);
            pictureViewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(pictureViewHolder);
        }
        else{
            pictureViewHolder = (PictureViewHolder) convertView.getTag();
        }
        // Position 0 is the add slot no matter what the list holds at index 0.
        if (position == 0){
            // Loads the local add icon resource instead of a list entry.
            Glide.with(context).load(R.mipmap.add_picture_icon).fitCenter().into(pictureViewHolder.pictureImage);
            pictureViewHolder.deleteButton.setVisibility(View.GONE);
            // In the add slot the image itself is the tap target, and the delete button is hidden.
            pictureViewHolder.pictureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
            // Without these calls a view recycled from a picture row would keep a clickable delete
            // button.
            pictureViewHolder.pictureImage.setClickable(true);
            pictureViewHolder.deleteButton.setClickable(false);
        }
        else{
            // The delete button is shown again because the recycled view may have been the add
            // slot, where it was hidden.
            pictureViewHolder.deleteButton.setVisibility(View.VISIBLE);
            String picture = pictures.get(position);
            // The string is passed to Glide as the image source, and the default icon shows while
            // it loads.
            Glide.with(context).load(picture).placeholder(R.mipmap.default_icon).fitCenter().into(pictureViewHolder.pictureImage);
            // In picture slots only the delete button reports taps, and it passes its position so
            // the listener knows which entry to remove.
            pictureViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
            // The image is made non-clickable so that an add listener left from a recycled add
            // slot no longer reacts.
            pictureViewHolder.deleteButton.setClickable(true);
            pictureViewHolder.pictureImage.setClickable(false);
        }
        return convertView;
    }
}
