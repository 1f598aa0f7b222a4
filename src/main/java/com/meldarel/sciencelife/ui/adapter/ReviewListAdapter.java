/*
 * Renders Review items as rows showing a portrait, user name, praise count, relative creation time
 * and content. Rows are recycled with a ViewHolder kept in the view's tag, as in the other list
 * adapters. Tapping a row's praise count is passed to an ItemCallback along with that row's
 * position. setCallback must be called before any praise count is tapped, because the click
 * listener calls the callback directly.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.utils.RelativeDateFormat;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReviewListAdapter extends BaseAdapter {
    private List<Review> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setCallback is called; getView reads it only when a praise count is
     * clicked.
     */
    private ItemCallback callback;

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * clickPraise receives the tapped praise-count view and the position of the review in the
     * list.
     */
    public interface ItemCallback{
        void clickPraise(View view, int position);
    }

    public ReviewListAdapter(Context context, List<Review> list) {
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
        // The id is the position, so it is not tied to a particular review once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.review_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.reviewPortrait = (SimpleDraweeView) convertView.findViewById(R.id.review_user_portrait);
            viewHolder.reviewUserName = (TextView) convertView.findViewById(R.id.review_user_name);
            viewHolder.reviewPraiseCount = (TextView) convertView.findViewById(R.id.review_praise_count);
            viewHolder.reviewTime = (TextView) convertView.findViewById(R.id.review_time);
            viewHolder.reviewContent = (TextView) convertView.findViewById(R.id.review_content);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Review review = list.get(position);
        // A null portrait is cleared, so a recycled row shows no other reviewer's portrait; a null
        // creator or content leaves that view untouched.
        if(review.getReviewPortrait() != null){
            viewHolder.reviewPortrait.setImageURI(Uri.parse(review.getReviewPortrait()));
        }else{
            viewHolder.reviewPortrait.setImageURI(null);
        }
        if(review.getCreater() != null){
            viewHolder.reviewUserName.setText(review.getCreater());
        }
        // The count is turned into a String so setText shows the number rather than treating an
        // int as a resource id.
        viewHolder.reviewPraiseCount.setText(String.valueOf(review.getPraiseCount()));
        // A new listener is set on every bind, replacing the one a recycled row had, so a click
        // reports this bind's position rather than the position the row last showed.
        viewHolder.reviewPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickPraise(v, position);
            }
        });
        try {
            // createTime must match "yyyy-MM-dd HH:mm:ss" and is parsed in the default time zone.
            // Any exception, including a null or malformed value, is printed, and the time text is
            // cleared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.reviewTime.setText(RelativeDateFormat.format(sdf.parse(review.getCreateTime())));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.reviewTime.setText("");
        }
        if(review.getReviewContent() != null){
            viewHolder.reviewContent.setText(review.getReviewContent());
        }
        return convertView;
    }

    /**
     * Holds the five views of one inflated row so that rebinding a recycled row skips the lookups.
     */
    public class ViewHolder{
        SimpleDraweeView reviewPortrait;
        TextView reviewUserName;
        TextView reviewPraiseCount;
        TextView reviewTime;
        TextView reviewContent;
    }
}
