/*
 * Shows the signed-in member's own reviews in a paged list that supports pull-to-refresh and
 * pull-up loading. Each page is fetched by a POST carrying the member id, the page number and the
 * page size. The response either replaces the shared list (page 1) or appends to it, and that same
 * list backs the adapter and the item clicks. The page field is shared by the refresh and
 * load-more listener, onResume and the response handlers, which move it back when a request fails.
 * The view lookups in setFindViewById must have run before setListener and setControl use those
 * views.
 */
package com.meldarel.sciencelife.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.ui.adapter.MineReviewListAdapter;
import com.meldarel.sciencelife.ui.article.ArticleDetailHtmlActivity;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的评论列表
 */
public class MineReviewListActivity extends BaseActivity {

	private MyApplication application;
	private Context context;
	private ImageButton backImg;
	private Button editReview;
	private XListView xListView;
	private MineReviewListAdapter adapter;
	/**
	 * Holds every page loaded so far. The adapter is built on this same object, so calling
	 * notifyDataSetChanged after addAll is enough to show appended rows.
	 */
	private List<Review> list = new ArrayList<Review>();
	private LinearLayout loadingData;
	private LinearLayout noNetwork;
	private LinearLayout emptyContent;
	/**
	 * 1-based page number sent to the server. Load-more increases it, refresh and onResume reset
	 * it to 1, and a failed or offline load-more moves it back.
	 */
	private int page = 1;
	/**
	 * Page size. A response with fewer items than this is taken as the last page, and pull-up
	 * loading is switched off.
	 */
	private int rows = 5;


	@Override
	protected void setContentView() {
		setContentView(R.layout.mine_review_list_activity);
		// application supplies userInfo for the member id in every request, and context serves
		// toasts, connectivity checks and the adapter.
		application = MyApplication.getInstance();
		context = MineReviewListActivity.this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		editReview = (Button) findViewById(R.id.edit_review);
		xListView = (XListView) findViewById(R.id.mine_review_list_view);
		noNetwork = (LinearLayout)findViewById(R.id.no_network);
		loadingData = (LinearLayout) findViewById(R.id.loading_data);
		emptyContent = (LinearLayout) findViewById(R.id.empty_content);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		editReview.setOnClickListener(onClickListener);
		// Both pull gestures start enabled. The response handler later turns load-more off after a
		// short page, and back on after a full first page.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(ixListViewListener);
		xListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void setControl() {
		// Without a connection, the loading panel is swapped for the no-network panel, and no
		// request is made.
		if (Tools.isNetworkConnected(context)) {
			requestMineReview();
		} else {
			loadingData.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			Button mRetry = (Button) noNetwork.findViewById(R.id.nonetwork_retry);
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry checks connectivity again, so pressing it while still offline only
					// shows a toast and keeps the no-network panel.
					if (Tools.isNetworkConnected(context)){
						loadingData.setVisibility(View.VISIBLE);
						noNetwork.setVisibility(View.GONE);
						requestMineReview();
					}
					else {
						Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void requestMineReview() {
		RequestParams params = new RequestParams();
		params.put("member_id",application.userInfo.getUserId());
		params.put("page",page);
		params.put("rows",rows);
		System.out.println("新闻评论列表的URL:" + UrlData.REVIEW_LIST);
		// The handlers read the page field when the response arrives to decide between replacing
		// and appending.
		HttpUtils.post(context, UrlData.REVIEW_LIST, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				// The spinner is hidden and both pull animations are ended on every successful
				// HTTP response, whatever the success flag says.
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				List<Review> getList = new ArrayList<Review>();
				try {
					boolean isSuccess = response.getBoolean("success");
					if (isSuccess){
						String listStr= response.getJSONObject("data").getString("list");
						getList = GsonTools.getBeans(listStr,new TypeToken<List<Review>>(){}.getType());
						// Clearing on page 1 makes a refresh replace the rows instead of
						// duplicating them.
						if (page == 1) {
							list.clear();
						}
						list.addAll(getList);
						System.out.println("返回我的评论数list:" + list.size());
						// Checked after merging, so an empty later page still leaves the earlier
						// rows on screen.
						if (list.size() == 0) {
							emptyContent.setVisibility(View.VISIBLE);
							xListView.setVisibility(View.GONE);
						}
						else {
							// Page 1 builds a new adapter on the list, while later pages only
							// notify the adapter that already exists.
							if (page == 1) {
								xListView.setVisibility(View.VISIBLE);
								emptyContent.setVisibility(View.GONE);
								adapter = new MineReviewListAdapter(context,list);
								xListView.setAdapter(adapter);
							}
							else {
								adapter.notifyDataSetChanged();
							}
							// With rows = 5, a page of 3 items disables further loading. A later
							// refresh whose first page returns 5 items enables it again.
							if (getList.size() < rows) {
								xListView.setPullLoadEnable(false);
							} else if (getList.size() >= rows && page == 1) {
								xListView.setPullLoadEnable(true);
							}
						}
					}
					else {
						// The empty panel is shown only if nothing was loaded before. The server's
						// errorMsg is toasted, and a missing key throws into the catch below.
						if (list.size() == 0) {
							emptyContent.setVisibility(View.VISIBLE);
						}
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
					System.out.println("返回的评论数list:" + list.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// Undoes the load-more increment, so the next pull asks for the same page again.
				// For example, if page 3 fails, page becomes 2 and the next pull requests 3. Page
				// 1 never drops below 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener(){

		@Override
		public void onRefresh() {
			page=1;
			if (Tools.isNetworkConnected(context)){
				requestMineReview();
			}
			else {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onLoadMore() {
			// The page is increased before the connectivity check. When offline it is moved back
			// and the load-more animation is stopped here, because no response handler will run to
			// stop it.
			page++;
			if (Tools.isNetworkConnected(context)){
				requestMineReview();
			}
			else {
				page--;
				xListView.stopLoadMore();
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			Intent intent = new Intent();
			// The clicked position minus one indexes the list, so position 1 maps to the first
			// review. The same shifted index is passed as click.
			Review review = list.get(position-1);
			intent.setClass(context, ArticleDetailHtmlActivity.class);
			// The news id, review count and collect flag of the review are handed to the article
			// detail screen.
			intent.putExtra("newsId", review.getNewsId());
			intent.putExtra("click", position-1);
			intent.putExtra("reviewCount", review.getReviewCount());
			intent.putExtra("isCollect", review.getIsCollect());
			startActivity(intent);
		}
	};


	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_img:
					finish();
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		if (Tools.isNetworkConnected(context)){
			requestMineReview();
		}
		else {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}
}
