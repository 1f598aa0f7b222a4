/*
 * Shows one news item's picture gallery in a ViewPager, followed by a final page of four
 * recommended galleries, and lets the user share, review and collect the item. setControl reads
 * the item either as a NewsInfo extra or as a bare id with a separate collect flag. It then calls
 * requestPictureDetail, which on success chains to getRecommend, and that call's success builds
 * every page in setPreviewPictureView. The collect state lives in newsInfo when that extra was
 * given and in the isCollect field otherwise. The click handler, setControl and both collection
 * callbacks branch on the same null check to pick which one is in use.
 */
package com.meldarel.sciencelife.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.bean.Share;
import com.meldarel.sciencelife.ui.LoginActivity;
import com.meldarel.sciencelife.ui.adapter.PictureDetailAdapter;
import com.meldarel.sciencelife.ui.adapter.ShareGridAdapter;
import com.meldarel.sciencelife.ui.common.ReviewListActivity;
import com.meldarel.sciencelife.ui.widget.CustomDialog;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PictureDetailActivity extends BaseActivity {

    /**
     * Holds this activity, set in setContentView; toasts, the dialog, adapters and every HTTP call
     * use it.
     */
    private Context context;
    /**
     * A null userInfo means no user is logged in, and collect taps then go to the login screen
     * instead.
     */
    private MyApplication application;
    private ImageButton backImg, shareImg, collectImg;
    private TextView reviewCount;
    private ViewPager viewPager;

    /**
     * The intent that started this activity, read once in setControl.
     */
    private Intent intent;
    private CustomDialog dialog;
    private CustomDialog.Builder builder;
    private ShareGridAdapter shareAdapter;

    /**
     * Pages for the ViewPager: one per gallery picture, then one recommendation page appended
     * last. Only setPreviewPictureView fills it.
     */
    private List<View> list = new ArrayList<>();
    /**
     * Non-null only when the caller passed a "newsInfo" extra. It then supplies the id, the review
     * count and the collect flag; otherwise newsId and isCollect come from separate extras.
     */
    private NewsInfo newsInfo;
    private String newsId;
    /**
     * Gallery list parsed by requestPictureDetail; each successful reply replaces it rather than
     * merging into it.
     */
    private List<NewsInfo> listData = new ArrayList<>();

    private PictureDetailAdapter adapter;
    private List<Share> shareList = new ArrayList<>();
    /**
     * Passed unchanged from the "click" extra to ReviewListActivity; it is -1 when the extra is
     * absent.
     */
    private int click;
    /**
     * Collect flag used only when newsInfo is null: 0 means not collected and 1 means collected.
     * It defaults to 0 when the extra is missing, and any other value changes neither the icon nor
     * what a tap does.
     */
    private long isCollect;


    /**
     * One listener shared by the four buttons, dispatching on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh intent per tap; this local shadows the intent field, so the launching intent
            // is left untouched.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.share_img:
                    // The dialog is built in setControl, so this relies on setControl having run
                    // before any tap.
                    dialog.setCancelable(true);
                    dialog.show();

                    break;
                case R.id.collect_img:
                    // Without a logged-in user the tap only opens login. saveCollection and
                    // removeCollection read userInfo's id and need it set.
                    if(application.userInfo == null) {
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // The current flag decides the request: 0 saves and 1 removes. The flag
                        // and icon change only after the server confirms, so a second tap before
                        // the reply sends the same request again.
                        if(newsInfo != null) {
                            if(newsInfo.getIsCollect() == 0) {
                                saveCollection();
                            } else if(newsInfo.getIsCollect() == 1) {
                                removeCollection();
                            }
                        } else {
                            if(isCollect==0) {
                                saveCollection();
                            } else if(isCollect==1) {
                                removeCollection();
                            }
                        }

                    }

                    break;
                // Opens the review list for this item, passing click along exactly as it was
                // received.
                case R.id.review_count:
                    intent.setClass(context, ReviewListActivity.class);
                    intent.putExtra("newsId", newsId);
                    intent.putExtra("click", click);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        // context and application are assigned here so the later hooks and listeners can use them.
        setContentView(R.layout.picture_detail_activity);
        context = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void setFindViewById() {
        backImg = (ImageButton) findViewById(R.id.back_img);
        shareImg = (ImageButton) findViewById(R.id.share_img);
        collectImg = (ImageButton) findViewById(R.id.collect_img);
        reviewCount = (TextView) findViewById(R.id.review_count);

        viewPager = (ViewPager) findViewById(R.id.picture_view_page);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(onClickListener);
        shareImg.setOnClickListener(onClickListener);
        collectImg.setOnClickListener(onClickListener);
        reviewCount.setOnClickListener(onClickListener);
    }

    @Override
    protected void setControl() {
        // reviewCount and collectImg are updated below, so setFindViewById must already have found
        // them.
        intent = getIntent();
        newsInfo = (NewsInfo) intent.getExtras().get("newsInfo");
        // With a NewsInfo extra, the id and review count come from it. Without one, the id and
        // flag come from the "newsId" and "isCollect" extras, and the review count text keeps its
        // layout value.
        if(newsInfo != null) {
            newsId = newsInfo.getNewsId();
            reviewCount.setText(String.valueOf(newsInfo.getReviewCount()));
        } else {
            newsId = intent.getStringExtra("newsId");
            isCollect = intent.getLongExtra("isCollect", 0L);
        }
        System.out.println("nickId====="+newsId);

        click = intent.getIntExtra("click", -1);
        System.out.println("接收的click====="+click);

        // The request is asynchronous, and the pager stays empty until both this request and the
        // recommendation request succeed.
        requestPictureDetail(newsId);

        // Sets the initial icon from whichever collect flag is in use; the collection callbacks
        // keep it in step afterwards.
        if(newsInfo != null) {
            if(newsInfo.getIsCollect() == 0) {
                collectImg.setImageResource(R.drawable.collect_icon);
            } else if(newsInfo.getIsCollect() == 1) {
                collectImg.setImageResource(R.mipmap.collect_press);
            }
        } else {
            if(isCollect==0) {
                collectImg.setImageResource(R.drawable.collect_icon);
            } else if(isCollect==1) {
                collectImg.setImageResource(R.mipmap.collect_press);
            }
        }

        // The share dialog is built once here and only shown on tap. Its grid is looked up in the
        // dialog window, so the SHARE layout must contain share_grid_view.
        builder = new CustomDialog.Builder(context);
        builder.setType(CustomDialog.SHARE);
        dialog = builder.create();
        GridView gridView= (GridView) dialog.getWindow().findViewById(R.id.share_grid_view);
        shareAdapter = new ShareGridAdapter(context, setShareList());
        gridView.setAdapter(shareAdapter);
    }

    /**
     * Posts ar_id to the gallery endpoint. A reply with success true yields data.list and starts
     * getRecommend, success false toasts errorMsg, and a transport failure shows a generic toast.
     * Parse errors, such as missing keys, are caught and only logged, which leaves the pager
     * empty.
     */
    private void requestPictureDetail(String newsId) {
        RequestParams params = new RequestParams();

        System.out.println("ar_id======"+newsId);
        params.put("ar_id", newsId);
        System.out.println("请求图片详情的URL:" + UrlData.PICTURE_DETAIL);
        HttpUtils.post(context, UrlData.PICTURE_DETAIL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess) {
                        String listStr = response.getJSONObject("data").getString("list");
                        // Stores the parsed list in the field and also hands it on; getRecommend
                        // captures it as final for its own callback.
                        listData = GsonTools.getBeans(listStr, new TypeToken<List<NewsInfo>>() {
                        }.getType());
                        getRecommend(listData);
                    } else {
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts with no parameters, so the recommendations do not depend on the current item. The
     * gallery list is only carried through so it reaches setPreviewPictureView together with the
     * recommendations.
     */
    private void getRecommend(final List<NewsInfo> listData) {
        RequestParams params = new RequestParams();
        System.out.println("请求推荐图集的URL:" + UrlData.GET_RECOMMEND);
        HttpUtils.post(context, UrlData.GET_RECOMMEND, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess) {
                        String listStr = response.getJSONObject("data").getString("list");
                        // setPreviewPictureView runs inside this try, so an exception there is
                        // caught below and the pager gets no adapter. One example is fewer than
                        // four recommendations.
                        List<NewsInfo> recommendList = GsonTools.getBeans(listStr, new TypeToken<List<NewsInfo>>() {
                        }.getType());
                        setPreviewPictureView(listData, recommendList);
                    } else {
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one page per gallery entry plus one trailing recommendation page, then installs a new
     * adapter over list. Indexes 0 to 3 of recommendList are read directly, so at least four
     * entries are required.
     */
    private void setPreviewPictureView(List<NewsInfo> listData, final List<NewsInfo> recommendList) {
        for (int i=0; i<listData.size(); i++) {
            // A throwaway RelativeLayout is passed as parent so the item XML's layout params are
            // resolved. attachToRoot is false, so the view is not added to that parent.
            View view = LayoutInflater.from(this).inflate(R.layout.picture_detail_item, new RelativeLayout(this), false);
            SimpleDraweeView previewPicture = (SimpleDraweeView) view.findViewById(R.id.preview_picture);
            TextView pictureTitle = (TextView) view.findViewById(R.id.picture_title);
            TextView pictureCurrentCount = (TextView) view.findViewById(R.id.picture_current_count);
            TextView pictureContent = (TextView) view.findViewById(R.id.picture_content);

            NewsInfo newsInfo = listData.get(i);
            previewPicture.setImageURI(Uri.parse(newsInfo.getImgUrl()));
            pictureTitle.setText(newsInfo.getNewsTitle());
            // The position label is one-based over the gallery size; for example, the third of
            // five pictures shows 3/5.
            String countTxt = String.valueOf(i+1) + "/" + listData.size();
            pictureCurrentCount.setText(countTxt);
            pictureContent.setText(newsInfo.getNewsContent());

            list.add(view);
        }

        // The recommendation page is inflated separately and appended after the loop's pages, so
        // it is always the last page.
        View v = LayoutInflater.from(this).inflate(R.layout.picture_detail_item_recommend, new RelativeLayout(this), false);
        SimpleDraweeView pictureOne = (SimpleDraweeView) v.findViewById(R.id.preview_picture_one);
        SimpleDraweeView pictureTwo = (SimpleDraweeView) v.findViewById(R.id.preview_picture_two);
        SimpleDraweeView pictureThree = (SimpleDraweeView) v.findViewById(R.id.preview_picture_three);
        SimpleDraweeView pictureFour = (SimpleDraweeView) v.findViewById(R.id.preview_picture_four);
        TextView titleOne = (TextView) v.findViewById(R.id.picture_title_one);
        TextView titleTwo = (TextView) v.findViewById(R.id.picture_title_two);
        TextView titleThree = (TextView) v.findViewById(R.id.picture_title_three);
        TextView titleFour = (TextView) v.findViewById(R.id.picture_title_four);

        // Fixed slots: recommendation i fills picture and title slot i+1, and entries beyond the
        // fourth are not shown.
        pictureOne.setImageURI(Uri.parse(recommendList.get(0).getImgUrl()));
        pictureTwo.setImageURI(Uri.parse(recommendList.get(1).getImgUrl()));
        pictureThree.setImageURI(Uri.parse(recommendList.get(2).getImgUrl()));
        pictureFour.setImageURI(Uri.parse(recommendList.get(3).getImgUrl()));

        titleOne.setText(recommendList.get(0).getNewsTitle());
        titleTwo.setText(recommendList.get(1).getNewsTitle());
        titleThree.setText(recommendList.get(2).getNewsTitle());
        titleFour.setText(recommendList.get(3).getNewsTitle());

        // Each tap starts another instance of this activity rather than reloading this one.
        pictureOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens a new instance of this activity for the tapped atlas, taking the
                // "newsInfo" path. NewsInfo must be Serializable for the extra to be delivered.
                intent.putExtra("newsInfo", recommendList.get(0));
                intent.setClass(context, PictureDetailActivity.class);
                startActivity(intent);
            }
        });

        pictureTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("newsInfo", recommendList.get(1));
                intent.setClass(context, PictureDetailActivity.class);
                startActivity(intent);
            }
        });

        pictureThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("newsInfo", recommendList.get(2));
                intent.setClass(context, PictureDetailActivity.class);
                startActivity(intent);
            }
        });

        pictureFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("newsInfo", recommendList.get(3));
                intent.setClass(context, PictureDetailActivity.class);
                startActivity(intent);
            }
        });

        // Added after the gallery pages so the recommendations come last; the adapter then takes
        // the finished list.
        list.add(v);

        adapter = new PictureDetailAdapter(context, list);
        viewPager.setAdapter(adapter);
    }

    /**
     * Posts the user id and newsId to the save endpoint. Only on success does it switch the icon
     * to pressed and set the flag in use to 1, so the next tap removes. On success false or a
     * failure, the flag and icon stay as they were.
     */
    private void saveCollection() {
        RequestParams params = new RequestParams();
        System.out.println("收藏新闻的数据=====:"+application.userInfo.getUserId() + " " + newsId);
        params.put("member_id",application.userInfo.getUserId());
        params.put("ar_id",newsId);
        System.out.println("收藏新闻的URL:" + UrlData.SAVE_COLLECTION);
        HttpUtils.post(context, UrlData.SAVE_COLLECTION, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess) {
                        Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        collectImg.setImageResource(R.mipmap.collect_press);
                        if(newsInfo != null) {
                            newsInfo.setIsCollect(1L);
                        } else {
                            isCollect = 1;
                        }
                    } else {
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors saveCollection: on success it sets the flag in use to 0 and restores the plain icon,
     * so the next tap saves again.
     */
    private void removeCollection() {
        RequestParams params = new RequestParams();
        System.out.println("取消收藏新闻的数据=====:"+application.userInfo.getUserId() + " " + newsId);
        params.put("member_id",application.userInfo.getUserId());
        params.put("ar_id",newsId);
        System.out.println("取消收藏新闻的URL:" + UrlData.REMOVE_COLLECTION);
        HttpUtils.post(context, UrlData.REMOVE_COLLECTION, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess) {
                        Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        if(newsInfo != null) {
                            newsInfo.setIsCollect(0L);
                        } else {
                            isCollect = 0;
                        }
                        collectImg.setImageResource(R.drawable.collect_icon);
                    } else {
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends five share entries, each an icon and a name resource, to the shareList field and
     * returns that same list for the grid adapter. It is called once, from setControl.
     */
    private List<Share> setShareList() {
        Share weChat = new Share();
        weChat.setId(0);
        weChat.setShareImg(R.drawable.icon_chat);
        weChat.setShareName(R.string.we_chat);
        shareList.add(weChat);
        Share weChatMoment = new Share();
        weChatMoment.setShareImg(R.drawable.icon_friend);
        weChatMoment.setShareName(R.string.we_chat_moment);
        shareList.add(weChatMoment);
        Share sinaWeiBo = new Share();
        sinaWeiBo.setShareImg(R.drawable.icon_weibo);
        sinaWeiBo.setShareName(R.string.sina_weibo);
        shareList.add(sinaWeiBo);
        Share qq = new Share();
        qq.setShareImg(R.drawable.icon_qq);
        qq.setShareName(R.string.qq);
        shareList.add(qq);
        Share zone = new Share();
        zone.setShareImg(R.drawable.icon_qqzone);
        zone.setShareName(R.string.zone);
        shareList.add(zone);
        return shareList;
    }
}
