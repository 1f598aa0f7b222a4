/*
 * Renders NewsInfo rows from one inflated layout that holds three alternative sections: article,
 * picture set and video. Each row shows only the section that matches the item's classify value
 * against Constants. getView inflates the layout once per view, caches its child views in a
 * ViewHolder stored as the view's tag, and then fills only the visible section. Picture rows then
 * choose among one, two or three image slots by the item's tag string. Dates go through
 * Tools.dateToString, and review counts get a " 评" suffix.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.utils.Tools;

import java.util.List;

/**
 * 文章列表 适配器
 */
public class ArticleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied, so the caller's changes show up after notifyDataSetChanged.
     * getCount, getItem and getView all index into this list.
     */
    private List<NewsInfo> list;

    public ArticleListAdapter(Context context, List<NewsInfo> list) {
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
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered, so the layout is inflated and every
        // section's child views are looked up once. Otherwise the holder saved in the tag is
        // reused, which skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_list_item, parent, false);
            holder = new ViewHolder();
            holder.articleItem = (LinearLayout) convertView.findViewById(R.id.news_article_item);
            holder.pictureItem = (LinearLayout) convertView.findViewById(R.id.news_picture_item);
            holder.videoItem = (LinearLayout) convertView.findViewById(R.id.news_video_item);

            holder.articleCover = (SimpleDraweeView) convertView.findViewById(R.id.news_article_cover);
            holder.articleName = (TextView) convertView.findViewById(R.id.news_article_name);
            holder.articleContent = (TextView) convertView.findViewById(R.id.news_article_content);
            holder.articleDate = (TextView) convertView.findViewById(R.id.news_article_date);
            holder.articleReviewCount = (TextView) convertView.findViewById(R.id.news_article_review_count);
            holder.specialFlag = (TextView) convertView.findViewById(R.id.news_special_flag);

            holder.pictureName = (TextView) convertView.findViewById(R.id.news_picture_name);
            holder.pictureReviewCount = (TextView) convertView.findViewById(R.id.news_picture_review_count);

            holder.twoPictureLl = (LinearLayout) convertView.findViewById(R.id.two_picture_ll);
            holder.threePictureLl = (LinearLayout) convertView.findViewById(R.id.three_picture_ll);
            holder.onePictureImg = (SimpleDraweeView) convertView.findViewById(R.id.one_picture_img);
            holder.twoPictureImg0 = (SimpleDraweeView) convertView.findViewById(R.id.two_picture_img0);
            holder.twoPictureImg1 = (SimpleDraweeView) convertView.findViewById(R.id.two_picture_img1);
            holder.threePictureImg0 = (SimpleDraweeView) convertView.findViewById(R.id.three_picture_img0);
            holder.threePictureImg1 = (SimpleDraweeView) convertView.findViewById(R.id.three_picture_img1);
            holder.threePictureImg2 = (SimpleDraweeView) convertView.findViewById(R.id.three_picture_img2);

            holder.videoName = (TextView) convertView.findViewById(R.id.news_video_name);
            holder.videoReviewCount = (TextView) convertView.findViewById(R.id.news_video_review_count);
            holder.videoCover = (SimpleDraweeView) convertView.findViewById(R.id.news_video_cover);
            // The tag ties the holder to this view, so the else branch can recover it when the
            // view comes back recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch below sets the visibility of all three sections, because a recycled view may
        // still show the section of the item it last displayed.
        NewsInfo newsInfo = list.get(position);
        String classify = newsInfo.getClassify();
        // Article and special items share the article section; special ones differ only by the
        // visible specialFlag label.
        if (Constants.ARTICLE_CLASSIFY.equals(classify) || Constants.SPECIAL_CLASSIFY.equals(classify)) {
            holder.articleItem.setVisibility(View.VISIBLE);
            holder.pictureItem.setVisibility(View.GONE);
            holder.videoItem.setVisibility(View.GONE);

            System.out.println("newsInfo.getImgUrl()=====" + newsInfo.getImgUrl());
            System.out.println("newsInfo.getNewsTitle()=====" + newsInfo.getNewsTitle());

            // The cover is set only when a URL is present, because Uri.parse throws on null.
            // Without one it is cleared, so a recycled row shows no other article's cover.
            if (newsInfo.getImgUrl() != null) {
                holder.articleCover.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            } else {
                holder.articleCover.setImageURI(null);
            }
            holder.articleName.setText(newsInfo.getNewsTitle());
            holder.articleContent.setText(newsInfo.getDescription());
            holder.articleDate.setText(Tools.dateToString(newsInfo.getPublishDate()));
            // The review count is concatenated with " 评", so a count of 12 shows as "12 评".
            holder.articleReviewCount.setText(newsInfo.getReviewCount() + " 评");
            // specialFlag is hidden again in the else branch, so a view recycled from a special
            // item does not keep the label.
            if (Constants.SPECIAL_CLASSIFY.equals(classify)) {
                holder.specialFlag.setVisibility(View.VISIBLE);
            } else {
                holder.specialFlag.setVisibility(View.GONE);
            }

        } else if (Constants.PICTURE_CLASSIFY.equals(classify)) {
            holder.articleItem.setVisibility(View.GONE);
            holder.pictureItem.setVisibility(View.VISIBLE);
            holder.videoItem.setVisibility(View.GONE);

            holder.pictureName.setText(newsInfo.getNewsTitle());
            holder.pictureReviewCount.setText(newsInfo.getReviewCount() + " 评");

            // tag holds the picture count as a string. "1" shows only onePictureImg, "2" shows the
            // two-image row fed from imgUrl and imgUrl1, and "3" shows the three-image row, which
            // adds imgUrl2. Each case hides the other two image containers for recycled rows.
            if ("1".equals(newsInfo.getTag())) {
                holder.onePictureImg.setVisibility(View.VISIBLE);
                holder.twoPictureLl.setVisibility(View.GONE);
                holder.threePictureLl.setVisibility(View.GONE);
                holder.onePictureImg.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            } else if ("2".equals(newsInfo.getTag())) {
                holder.onePictureImg.setVisibility(View.GONE);
                holder.twoPictureLl.setVisibility(View.VISIBLE);
                holder.threePictureLl.setVisibility(View.GONE);
                holder.twoPictureImg0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
                holder.twoPictureImg1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
            } else if ("3".equals(newsInfo.getTag())) {
                holder.onePictureImg.setVisibility(View.GONE);
                holder.twoPictureLl.setVisibility(View.GONE);
                holder.threePictureLl.setVisibility(View.VISIBLE);
                holder.threePictureImg0.setImageURI(Uri.parse(newsInfo.getImgUrl()));
                holder.threePictureImg1.setImageURI(Uri.parse(newsInfo.getImgUrl1()));
                holder.threePictureImg2.setImageURI(Uri.parse(newsInfo.getImgUrl2()));
            }
        } else if (Constants.VIDEO_CLASSIFY.equals(classify)) {
            holder.articleItem.setVisibility(View.GONE);
            holder.pictureItem.setVisibility(View.GONE);
            holder.videoItem.setVisibility(View.VISIBLE);


            holder.videoName.setText(newsInfo.getNewsTitle());
            holder.videoReviewCount.setText(newsInfo.getReviewCount() + " 评");
            // The video cover image is loaded from the item's movieUrl.
            holder.videoCover.setImageURI(Uri.parse(newsInfo.getMovieUrl()));

        }
        // The same view object is returned whether it was inflated here or recycled.
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, grouped by section, so getView looks them up
     * only when it inflates a new view.
     */
    public class ViewHolder {
        LinearLayout articleItem;
        SimpleDraweeView articleCover;
        TextView articleName;
        TextView articleContent;
        TextView articleDate;
        TextView articleReviewCount;
        TextView specialFlag;

        LinearLayout pictureItem;
        TextView pictureName;
        TextView pictureReviewCount;
        LinearLayout twoPictureLl;
        LinearLayout threePictureLl;
        SimpleDraweeView onePictureImg;
        SimpleDraweeView twoPictureImg0;
        SimpleDraweeView twoPictureImg1;
        SimpleDraweeView threePictureImg0;
        SimpleDraweeView threePictureImg1;
        SimpleDraweeView threePictureImg2;

        LinearLayout videoItem;
        TextView videoName;
        TextView videoReviewCount;
        SimpleDraweeView videoCover;
    }

}
