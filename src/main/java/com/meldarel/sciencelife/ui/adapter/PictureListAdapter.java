/*
 * Feeds a list of NewsInfo items into rows that each show one, two or three cover images with a
 * count and a title. Every row comes from one layout that holds all three blocks, and the item's
 * tag ("1", "2" or "3") decides which block is shown and filled while the other two are hidden.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so views are looked up
 * only when a row is first inflated. Count, items and ids all read the list given to the
 * constructor, which is kept as passed, not copied.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.NewsInfo;

import java.util.List;

public class PictureListAdapter extends BaseAdapter {
    private List<NewsInfo> list;
    private Context context;
    private LayoutInflater inflater;

    public PictureListAdapter(Context context, List<NewsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so a given item's id shifts whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no recycled row to offer. Inflating against parent
        // with attachToRoot false gives the row the parent's layout params and leaves adding it to
        // the list view itself.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.picture_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.pictureItemOne = (LinearLayout) convertView.findViewById(R.id.picture_item_one);
            viewHolder.pictureItemTwo = (LinearLayout) convertView.findViewById(R.id.picture_item_two);
            viewHolder.pictureItemThree = (LinearLayout) convertView.findViewById(R.id.picture_item_three);
            viewHolder.coverOne = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_one);
            // Unlike the other lookups, this button is searched for only inside the first block.
            viewHolder.countOne = (Button) viewHolder.pictureItemOne.findViewById(R.id.picture_count_one);
            viewHolder.briefOne = (TextView) convertView.findViewById(R.id.picture_brief_one);
            viewHolder.coverTwo0 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_two0);
            viewHolder.coverTwo1 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_two1);
            viewHolder.countTwo = (Button) convertView.findViewById(R.id.picture_count_two);
            viewHolder.briefTwo = (TextView) convertView.findViewById(R.id.picture_brief_two);
            viewHolder.coverThree0 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three0);
            viewHolder.coverThree1 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three1);
            viewHolder.coverThree2 = (SimpleDraweeView) convertView.findViewById(R.id.picture_cover_three2);
            viewHolder.countThree = (Button) convertView.findViewById(R.id.picture_count_three);
            viewHolder.briefThree = (TextView) convertView.findViewById(R.id.picture_brief_three);
            // Keeping the holder in the tag lets a recycled row be rebound without repeating any
            // of the lookups above.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewsInfo newsInfo = list.get(position);
        // Calling equals on the literal gives false for a null tag instead of throwing. A tag
        // other than "1", "2" or "3" matches no branch, so the row's visibility and contents stay
        // as they were.
        if("1".equals(newsInfo.getTag())){
            // All three blocks are set on every bind because a recycled row may still show another
            // layout; for example a row last used for a tag "3" item, now bound to a tag "1" item,
            // has block three hidden here.
            viewHolder.pictureItemOne.setVisibility(View.VISIBLE);
            viewHolder.pictureItemTwo.setVisibility(View.GONE);
            viewHolder.pictureItemThree.setVisibility(View.GONE);
            viewHolder.coverOne.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            // The amount goes through String.valueOf so setText receives text; an int passed
            // straight to setText would be read as a string resource id.
            viewHolder.countOne.setText(String.valueOf(newsInfo.getAmount()));
            viewHolder.briefOne.setText(newsInfo.getNewsTitle());
        }else if ("2".equals(newsInfo.getTag())){
            viewHolder.pictureItemOne.setVisibility(View.GONE);
            viewHolder.pictureItemTwo.setVisibility(View.VISIBLE);
            viewHolder.pictureItemThree.setVisibility(View.GONE);
            viewHolder.coverTwo0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            // Two-image items use the first two image URLs, and three-image items (below) add the
            // third.
            viewHolder.coverTwo1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
            viewHolder.countTwo.setText(String.valueOf(newsInfo.getAmount()));
            viewHolder.briefTwo.setText(newsInfo.getNewsTitle());
        }else if ("3".equals(newsInfo.getTag())){
            viewHolder.pictureItemOne.setVisibility(View.GONE);
            viewHolder.pictureItemTwo.setVisibility(View.GONE);
            viewHolder.pictureItemThree.setVisibility(View.VISIBLE);
            viewHolder.coverThree0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            viewHolder.coverThree1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
            viewHolder.coverThree2.setImageURI(Uri.parse(newsInfo.getImgUrl2()));
            viewHolder.countThree.setText(String.valueOf(newsInfo.getAmount()));
            viewHolder.briefThree.setText(newsInfo.getNewsTitle());
        }
        return convertView;
    }

    /**
     * Holds the views of one inflated row, covering all three blocks, so each bind only sets their
     * contents.
     */
    public class ViewHolder{
        LinearLayout pictureItemOne;
        LinearLayout pictureItemTwo;
        LinearLayout pictureItemThree;
        SimpleDraweeView coverOne;
        Button countOne;
        TextView briefOne;
        SimpleDraweeView coverTwo0;
        SimpleDraweeView coverTwo1;
        Button countTwo;
        TextView briefTwo;
        SimpleDraweeView coverThree0;
        SimpleDraweeView coverThree1;
        SimpleDraweeView coverThree2;
        Button countThree;
        TextView briefThree;
    }
}
