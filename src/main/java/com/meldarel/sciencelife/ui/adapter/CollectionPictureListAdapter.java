/*
 * Shows collected picture sets as list rows. Each row layout holds three alternative containers
 * for one, two or three cover images, and only the one named by the item's tag is made visible.
 * getView reuses recycled views through a ViewHolder kept in the view tag, fills the title and
 * covers, and wires the visible container's collection button to the ItemCallback given through
 * setCallback, passing the row position.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.NewsInfo;

import java.util.List;

/**
 * 收藏中图集列表
 */
public class CollectionPictureListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference; getCount, getItem and getView read the caller's list directly.
     */
    private List<NewsInfo> list;
    /**
     * Receives taps on the collection buttons. It is read inside each click listener at tap time,
     * so setCallback can run before or after rows are built, as long as it runs before a tap.
     */
    private ItemCallback callback;

    public CollectionPictureListAdapter(Context context, List<NewsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the receiver for existing and future rows alike, since the listeners read this
     * field rather than a captured copy.
     */
    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups for all three containers happen only for a new
        // view; a recycled view yields its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collection_picture_list_item, parent, false);
            holder = new ViewHolder();
            holder.pictureItemOne = (LinearLayout) convertView.findViewById(R.id.collection_picture_item_one);
            holder.pictureItemTwo = (LinearLayout) convertView.findViewById(R.id.collection_picture_item_two);
            holder.pictureItemThree = (LinearLayout) convertView.findViewById(R.id.collection_picture_item_three);

            holder.pictureTitleOne = (TextView) convertView.findViewById(R.id.picture_title_one);
            holder.pictureCollectFlagOne = (ImageButton) convertView.findViewById(R.id.picture_collection_flag_one);
            holder.pictureCoverOne = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_one);

            holder.pictureTitleTwo = (TextView) convertView.findViewById(R.id.picture_title_two);
            holder.pictureCollectFlagTwo = (ImageButton) convertView.findViewById(R.id.picture_collection_flag_two);
            holder.pictureCoverTwo0 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_two0);
            holder.pictureCoverTwo1 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_two1);

            holder.pictureTitleThree = (TextView) convertView.findViewById(R.id.picture_title_three);
            holder.pictureCollectFlagThree = (ImageButton) convertView.findViewById(R.id.picture_collection_flag_three);
            holder.pictureCoverThree0 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three0);
            holder.pictureCoverThree1 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three1);
            holder.pictureCoverThree2 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is read afresh on every call, so a recycled view is filled with the data at the
        // requested position.
        NewsInfo newsInfo = list.get(position);
        // getTag picks the container by picture count: "1", "2" or "3". Each branch hides the
        // other two containers, because a recycled row may have shown a different one. Each cover
        // is set from its URL, or cleared when the URL is null.
        if ("1".equals(newsInfo.getTag())) {
            holder.pictureItemOne.setVisibility(View.VISIBLE);
            holder.pictureItemTwo.setVisibility(View.GONE);
            holder.pictureItemThree.setVisibility(View.GONE);
            holder.pictureTitleOne.setText(newsInfo.getNewsTitle());
            if (newsInfo.getImgUrl() != null) {
                holder.pictureCoverOne.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            } else {
                holder.pictureCoverOne.setImageURI(null);
            }

            // A new listener is attached on every bind, replacing the one left from the view's
            // previous item. This way the callback receives this row's position, not a stale one.
            holder.pictureCollectFlagOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.clickCollection(v, position);
                }
            });

        } else if ("2".equals(newsInfo.getTag())) {
            holder.pictureItemOne.setVisibility(View.GONE);
            holder.pictureItemTwo.setVisibility(View.VISIBLE);
            holder.pictureItemThree.setVisibility(View.GONE);
            holder.pictureTitleTwo.setText(newsInfo.getNewsTitle());
            if (newsInfo.getImgUrl() != null) {
                holder.pictureCoverTwo0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            } else {
                holder.pictureCoverTwo0.setImageURI(null);
            }
            if (newsInfo.getImgUrl1() != null) {
                holder.pictureCoverTwo1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
            } else {
                holder.pictureCoverTwo1.setImageURI(null);
            }

            // This rebinds the button the same way as the one-picture case, so the two-picture
            // container reports this row's position.
            holder.pictureCollectFlagTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.clickCollection(v, position);
                }
            });

        } else if ("3".equals(newsInfo.getTag())) {
            holder.pictureItemOne.setVisibility(View.GONE);
            holder.pictureItemTwo.setVisibility(View.GONE);
            holder.pictureItemThree.setVisibility(View.VISIBLE);
            holder.pictureTitleThree.setText(newsInfo.getNewsTitle());
            if (newsInfo.getImgUrl() != null) {
                holder.pictureCoverThree0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            } else {
                holder.pictureCoverThree0.setImageURI(null);
            }
            if (newsInfo.getImgUrl1() != null) {
                holder.pictureCoverThree1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
            } else {
                holder.pictureCoverThree1.setImageURI(null);
            }
            if (newsInfo.getImgUrl2() != null) {
                holder.pictureCoverThree2.setImageURI(Uri.parse(newsInfo.getImgUrl2()));
            } else {
                holder.pictureCoverThree2.setImageURI(null);
            }

            // Rebound on each bind, so the three-picture button also reports the current position.
            holder.pictureCollectFlagThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.clickCollection(v, position);
                }
            });

        }

        // Returns the same view whether it was recycled or newly inflated.
        return convertView;
    }

    /**
     * Implemented by the owner of the list. v is the tapped collection button, and position
     * indexes the list passed to the constructor.
     */
    public interface ItemCallback {
        public void clickCollection(View v, int position);
    }


    /**
     * Child views of one row, split by container and cached, so findViewById runs only when a view
     * is first inflated.
     */
    public class ViewHolder {
        LinearLayout pictureItemOne;
        TextView pictureTitleOne;
        ImageButton pictureCollectFlagOne;
        SimpleDraweeView pictureCoverOne;

        LinearLayout pictureItemTwo;
        TextView pictureTitleTwo;
        ImageButton pictureCollectFlagTwo;
        SimpleDraweeView pictureCoverTwo0;
        SimpleDraweeView pictureCoverTwo1;


        LinearLayout pictureItemThree;
        TextView pictureTitleThree;
        ImageButton pictureCollectFlagThree;
        SimpleDraweeView pictureCoverThree0;
        SimpleDraweeView pictureCoverThree1;
        SimpleDraweeView pictureCoverThree2;
    }


}
