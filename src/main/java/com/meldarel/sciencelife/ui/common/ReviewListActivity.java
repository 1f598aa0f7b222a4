/*
 * Shows a paged list of comments for one news item, whose id arrives as the "newsId" intent extra,
 * and lets the user post a comment or like one. The first load runs from setControl when the
 * network is up; otherwise a retry button in the no-network layout re-checks and loads.
 * requestReviewList posts ar_id, page and rows and merges the returned page into the shared list
 * that backs the adapter. Pull-to-refresh resets page to 1, and pull-up increments it. Posting a
 * comment inserts a local entry at the top and then reloads page 1. Liking sends the tapped
 * comment's id and bumps its count locally.
 */
package com.meldarel.sciencelife.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.MyEventBus;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.ui.adapter.ReviewListAdapter;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class ReviewListActivity extends BaseActivity {

    private ImageButton backImg;
    private TextView reviewType;
    private XListView xListView;
    private LinearLayout noNetwork;
    private LinearLayout loadingData;
    private LinearLayout emptyContent;
    private LinearLayout editReviewLl;
    private EditText editReview;
    private Button sendReview;
    private Context context;
    private Intent intent;
    /**
     * Backing data for the adapter. The same list object is passed to ReviewListAdapter on page 1,
     * and every later change mutates it in place and then calls notifyDataSetChanged.
     */
    private List<Review> list = new ArrayList<Review>();
    private ReviewListAdapter adapter;
    /**
     * Read by requestReviewList when it builds a request. Page 1 replaces the list contents, and
     * any higher page appends to them.
     */
    private int page = 1; //列表页，从1开始
    /**
     * Also the short-page threshold: a response with fewer than rows items switches pull-up
     * loading off.
     */
    private int rows = 10; //列表页记录数

    private String newsId;
    private MyApplication application;
    /**
     * Taken from the "click" extra and -1 when that extra is absent. It only decides whether a
     * successful post broadcasts a MyEventBus event.
     */
    private int click;

    @Override
    protected void setContentView() {
        setContentView(R.layout.review_list_activity);
        // Kept so the send handler and the publish callback can read userInfo, which is null for a
        // guest.
        application = MyApplication.getInstance();
        context = this;
    }

    @Override
    protected void setFindViewById() {
        backImg = (ImageButton) findViewById(R.id.back_img);
        reviewType = (TextView) findViewById(R.id.review_type);
        xListView = (XListView) findViewById(R.id.review_list_view);
        noNetwork = (LinearLayout) findViewById(R.id.no_network);
        loadingData = (LinearLayout) findViewById(R.id.loading_data);
        emptyContent = (LinearLayout) findViewById(R.id.empty_content);
        editReviewLl = (LinearLayout) findViewById(R.id.edit_review_ll);
        editReview = (EditText) findViewById(R.id.edit_review);
        sendReview = (Button) findViewById(R.id.send_review);
    }

    @Override
    protected void setListener() {

        backImg.setOnClickListener(onClickListener);
        sendReview.setOnClickListener(onClickListener);

        // Both gestures start enabled. The list success handler may later turn load-more off when
        // a short page arrives.
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(ixListViewListener);
        xListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void setControl() {

        intent = getIntent();
        //获取上个界面传来的值
        newsId = intent.getStringExtra("newsId");
        // A missing extra gives -1, which later means no event is posted after publishing.
        click = intent.getIntExtra("click", -1);

        //如果有网络连接的话，就加载数据
        if (Tools.isNetworkConnected(context)) {
            requestReviewList();
        } else {
            //网络不好，显示无网络
            loadingData.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            Button mRetry = (Button) noNetwork.findViewById(R.id.nonetwork_retry);
            //如果网络不可用
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否联网，如果联网，就加载，如果没有联网，就提示无网络
                    if (Tools.isNetworkConnected(context)) {
                        // The loading view is shown again before the request because the success
                        // and failure handlers hide it when the response arrives.
                        loadingData.setVisibility(View.VISIBLE);
                        noNetwork.setVisibility(View.GONE);
                        requestReviewList();
                    } else {
                        Toast.makeText(context,R.string.no_network,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.send_review: { //发表评论
                    // The text is sent exactly as typed; the field is cleared only after the
                    // server reports success.
                    String content = editReview.getText().toString();
                    //未登录时用户 id 传 "null"
                    if (application.userInfo == null) {
                        publishReview(newsId, content, "null");
                    } else {
                        publishReview(newsId, content, application.userInfo.getUserId());
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Resetting before the request makes the success handler clear the list rather than
            // append to it.
            page = 1;
            if (Tools.isNetworkConnected(context)) {
                requestReviewList();
            } else {
                xListView.stopRefresh();
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onLoadMore() {
            // The field is incremented before the call because requestReviewList reads page when
            // it builds its parameters. It is undone below if no request is made.
            page++;
            if (Tools.isNetworkConnected(context)) {
                requestReviewList();
            } else {
                //没有加载，页数退回
                page--;
                xListView.stopLoadMore();
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Posts the current page and rows for newsId and merges the JSON data.list array into list.
     * For example, with 10 items already shown and page 2, 10 new items make 20 rows.
     */
    private void requestReviewList() { //请求列表的数据

        RequestParams params = new RequestParams();
        System.out.println("请求列表评论参数:newsId: " + newsId + " page: " + page + " rows " + rows);
        params.put("ar_id", newsId);
        params.put("page", page);
        params.put("rows", rows);
        //POST 请求
        System.out.println("新闻评论列表的URL:" + UrlData.REVIEW_LIST);
        HttpUtils.post(context, UrlData.REVIEW_LIST, params, new JsonHttpResponseHandler() {

            //请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());

                // Loading and both pull indicators are stopped before parsing starts, so they also
                // end when parsing throws or the server reports failure.
                loadingData.setVisibility(View.GONE);

                xListView.stopRefresh();
                xListView.stopLoadMore();

                List<Review> getList = new ArrayList<Review>();
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        String listStr = response.getJSONObject("data").getString("list");
                        getList = GsonTools.getBeans(listStr, new TypeToken<List<Review>>() {
                        }.getType());

                        //如过刷新
                        if (page == 1) {
                            // Only a page-1 response clears the list, so a refresh replaces the
                            // old rows and a load-more keeps them.
                            list.clear();
                        }
                        list.addAll(getList);
                        System.out.println("返回的评论数list:" + list.size());

                        // This case is reached when a page-1 response comes back empty. The
                        // existing adapter is told to redraw the now-empty list; none exists if
                        // nothing has loaded yet.
                        if (list.size() == 0) {
                            emptyContent.setVisibility(View.VISIBLE);
                            //刷新回来为空时，列表已清空，要通知adapter
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyContent.setVisibility(View.GONE);
                            if (page == 1) {
                                xListView.setVisibility(View.VISIBLE);
                                // Each non-empty page-1 response builds a new adapter over list
                                // and registers the like callback on it. Any later like request
                                // therefore goes through this adapter.
                                adapter = new ReviewListAdapter(context, list);

                                adapter.setCallback(new ReviewListAdapter.ItemCallback() {

                                    @Override
                                    public void clickPraise(View v, int item) {
                                        addPraise(item);
                                    }
                                });
                                xListView.setAdapter(adapter);

                            } else {
                                // On page 2 and later, the adapter built for page 1 is reused;
                                // only the data changed.
                                adapter.notifyDataSetChanged();
                            }
                            //到底了，不能加载更多
                            if (getList.size() < rows) {
                                xListView.setPullLoadEnable(false);
                            } else if (getList.size() >= rows && page == 1) {
                                xListView.setPullLoadEnable(true);
                            }

                        }
                    } else {
                        // On a server-side error, the rows already shown are kept. The empty view
                        // appears only if there are no rows, and page is not rolled back on this
                        // path.
                        if( list.size() == 0){
                            emptyContent.setVisibility(View.VISIBLE);
                        }
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadingData.setVisibility(View.GONE);
                xListView.stopRefresh();
                xListView.stopLoadMore();
                //加载更多失败时，页数退回
                if (page > 1) {
                    page--;
                }
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Posts ar_id, review_content and member_id. On success it shows the new comment at once, then
     * reloads page 1 to get the stored copy.
     */
    private void publishReview(String newsId, final String content, String userId) { //发表评论，其实是用 post 请求

        RequestParams params = new RequestParams();
        System.out.println("发表评论的数据=====:" + newsId + " " + content + " " + userId);
        params.put("ar_id", newsId);
        params.put("review_content", content);
        params.put("member_id", userId);

        System.out.println("发表评论的URL:" + UrlData.PUBLISH_REVIEW);
        HttpUtils.post(context, UrlData.PUBLISH_REVIEW, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());

                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {

                        // This local entry has only the author and the content. A guest is
                        // labelled 游客 and gets no portrait; the reload below brings the server's
                        // full version.
                        Review review = new Review();
                        if (application.userInfo == null) {
                            review.setCreater("游客");
                        } else {
                            review.setCreater(application.userInfo.getNickname());
                            review.setReviewPortrait(application.userInfo.getPortrait());
                        }

                        review.setReviewContent(content);
                        // Inserting at index 0 shows the comment on top before the reload returns.
                        // adapter is still null if no non-empty page has loaded.
                        list.add(0, review);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        //重新请求第一页，显示服务器保存的评论（带id和时间）
                        page = 1;
                        // Because page is 1, the reload clears the list, so the local entry is
                        // replaced by the server's rows rather than duplicated.
                        requestReviewList();

                        //发表成功后，内容清空
                        editReview.setText("");
                        //关闭软键盘
                        Tools.closeSoftKeyBoard(ReviewListActivity.this);
                        //发送带新闻id的事件
                        if (click != -1) {
                            // The event carries newsId and is posted only when the activity was
                            // opened with a "click" extra.
                            EventBus.getDefault().post(new MyEventBus(newsId));
                        }
                        Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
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
     * item is the position reported by the adapter callback, used to index list at the moment of
     * the tap.
     */
    private void addPraise(final int item) {
        //记下被点赞的评论，回复前列表可能已变（新评论插在最上面或重新加载）
        final Review review = list.get(item);
        RequestParams params = new RequestParams();
        System.out.println("点赞评论的数据=====:" + list.get(item).getReviewId());
        // The request carries only the comment's id; no user id is sent.
        params.put("review_id", list.get(item).getReviewId());

        System.out.println("点赞评论的URL:" + UrlData.ADD_PRAISE);
        HttpUtils.post(context, UrlData.ADD_PRAISE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {

                        // The count is raised locally instead of being fetched again, so a count
                        // of 3 shows as 4 after the redraw.
                        review.setPraiseCount(review.getPraiseCount() + 1);
                        // adapter is the field, which was already set when this like callback was
                        // registered on it.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();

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
                // On a failed request the count is left unchanged and only a toast is shown.
                Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
