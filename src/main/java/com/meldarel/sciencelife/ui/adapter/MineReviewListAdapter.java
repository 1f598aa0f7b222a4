/*
 * Lists Review entries as rows showing the author, a relative time, the review content and the
 * title of the reviewed news item. getView inflates a row only when no recycled view is offered;
 * otherwise it reuses the ViewHolder kept in the view's tag. It then rebinds all four texts from
 * the Review at that position.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.utils.RelativeDateFormat;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 「我的」 的 评论列表 适配器
 */
public class MineReviewListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the row count and contents follow the caller's list.
     */
    private List<Review> list;
    private LayoutInflater inflater;

    public MineReviewListAdapter(Context context, List<Review> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its four text views looked up once and stored as the tag; a recycled
        // view skips straight to rebinding.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mine_review_list_item, parent, false);
            holder = new ViewHolder();
            holder.reviewUserName = (TextView) convertView.findViewById(R.id.review_user_name);
            holder.reviewTime = (TextView) convertView.findViewById(R.id.review_time);
            holder.reviewContent = (TextView) convertView.findViewById(R.id.review_content);
            holder.reviewNewsTitle = (TextView) convertView.findViewById(R.id.review_news_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Review review = list.get(position);
        // getCreater supplies the name shown as the review's author.
        holder.reviewUserName.setText(review.getCreater());
        try {
            // createTime must match "yyyy-MM-dd HH:mm:ss". The parsed date is shown in relative
            // form by RelativeDateFormat.format. If parsing or formatting throws, the stack trace
            // is printed and the time text is cleared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.reviewTime.setText(RelativeDateFormat.format(sdf.parse(review.getCreateTime())));
        } catch (Exception e) {
            e.printStackTrace();
            holder.reviewTime.setText("");
        }

        // Content and news title are set on every bind, so a recycled row does not keep the
        // previous review's text.
        holder.reviewContent.setText(review.getReviewContent());
        holder.reviewNewsTitle.setText(review.getNewsTitle());
        return convertView;
    }

    /**
     * Caches the four text views of one row, so rebinding needs no view lookups.
     */
    public class ViewHolder {
        TextView reviewUserName;
        TextView reviewTime;
        TextView reviewContent;
        TextView reviewNewsTitle;
    }


}
