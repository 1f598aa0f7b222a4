/*
 * Shows one article's HTML page in a WebView, with a share grid, a short list of hot reviews, a
 * collect toggle and a review box below it. The inherited setup hooks must run in a set order:
 * setContentView first, then setFindViewById before setListener and setControl, because the later
 * hooks use the views found earlier. setControl reads the article id and collect flag from the
 * intent, then starts both the page load and the first review request. The collect state lives in
 * the passed NewsInfo or, when none was passed, in the isCollect field; every read and write
 * checks newsInfo first, so the two sources never mix. Review, praise and collect actions each
 * post form params through HttpUtils and update the views in their JSON callbacks, while loading
 * more reviews hands off to ReviewListActivity.
 */
package com.meldarel.sciencelife.ui.article;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.bean.Share;
import com.meldarel.sciencelife.ui.LoginActivity;
import com.meldarel.sciencelife.ui.adapter.ReviewListAdapter;
import com.meldarel.sciencelife.ui.adapter.ShareGridAdapter;
import com.meldarel.sciencelife.ui.common.ReviewListActivity;
import com.meldarel.sciencelife.ui.widget.MyGridView;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArticleDetailHtmlActivity extends BaseActivity {
	/**
	 * Application singleton; a null userInfo is treated as not logged in by the collect and
	 * send-review branches.
	 */
	private MyApplication application;
	private Context context;
	/**
	 * Loading panel that stays visible until the WebView reports a finished page, when it is
	 * swapped for scrollView.
	 */
	private LinearLayout loadingData;
	private ScrollView scrollView;
	private ImageButton backImg;
	private ImageButton collectImg;

	private LinearLayout shareNowLl;
	private LinearLayout hotReviewLl;
	private WebView webView;
	private MyGridView gridView;
	private XListView xListView;
	private LinearLayout writeReviewLl;
	private LinearLayout editReviewLl;
	private TextView writeReview;
	private TextView reviewCount;
	private EditText editReview;
	private Button sendReview;
	private LinearLayout html_ly;
	private ShareGridAdapter shareAdapter;
	private List<Share> shareList = new ArrayList<Share>();
	private ReviewListAdapter reviewAdapter;
	private List<Review> reviewList = new ArrayList<Review>();
	/**
	 * Page sent with each review request; nothing in this class moves it off 1, so every reply
	 * replaces reviewList rather than adding to it.
	 */
	private int page = 1;
	/**
	 * Page size for hot reviews; a reply shorter than this turns pull-to-load off.
	 */
	private int rows = 5;
	private Intent intent;
	private NewsInfo newsInfo;
	/**
	 * Collect flag used only when no NewsInfo extra was passed; 0 means not collected and 1
	 * collected, and any other value leaves the icon as laid out and makes the collect button do
	 * nothing.
	 */
	private long isCollect;
	private String newsId;
	/**
	 * Extra passed through from the caller, -1 when absent; any other value makes a successful
	 * review post a MyEventBus, and it is forwarded to ReviewListActivity.
	 */
	private int click;

	@Override
	protected void setContentView() {
		// context and application are set here, before the other hooks that use them.
		setContentView(R.layout.article_detail_html_activity);
		context = this;
		application = MyApplication.getInstance();
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		collectImg = (ImageButton) findViewById(R.id.collect_img);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		loadingData = (LinearLayout) findViewById(R.id.loading_data);
		shareNowLl = (LinearLayout) findViewById(R.id.share_now_ll);
		hotReviewLl = (LinearLayout) findViewById(R.id.hot_review_ll);
		webView = (WebView) findViewById(R.id.detail_html);
		// 使JavaScript有效
		webView.getSettings().setJavaScriptEnabled(true);
		// Zoom support together with the built-in zoom controls set below lets the reader
		// pinch-zoom the article.
		webView.getSettings().setSupportZoom(true);
		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		gridView = (MyGridView) findViewById(R.id.share_grid_view);
		xListView = (XListView) findViewById(R.id.hot_review_list_view);
		writeReviewLl = (LinearLayout) findViewById(R.id.write_review_ll);
		editReviewLl = (LinearLayout) findViewById(R.id.edit_review_ll);

		writeReview = (TextView) findViewById(R.id.write_review);
		reviewCount = (TextView) findViewById(R.id.news_review_count);
		editReview = (EditText) findViewById(R.id.edit_review);
		sendReview = (Button) findViewById(R.id.send_review);
		html_ly = (LinearLayout) findViewById(R.id.html_ly);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		collectImg.setOnClickListener(onClickListener);

		writeReview.setOnClickListener(onClickListener);
		reviewCount.setOnClickListener(onClickListener);
		sendReview.setOnClickListener(onClickListener);

		// The client keeps followed links inside this WebView; returning true tells the WebView
		// the load was handled here instead of by another app.
		webView.setWebViewClient(new WebViewClient() {
			// 重载url
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including followed links, so repeating the swap
				// is harmless.
				loadingData.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		});
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置html排版
		webView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false); // 隐藏滚动条
		webView.setHorizontalScrollbarOverlay(false);
		// Pull-to-load starts enabled; the first review reply may switch it off.
		xListView.setPullLoadEnable(true); // 允许加载更多
		xListView.setPullRefreshEnable(false);// 禁止下拉刷新
		xListView.setXListViewListener(ixListViewListener);
		xListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void setControl() {
		intent = getIntent();
		// A NewsInfo extra is preferred; otherwise newsId, isCollect (default 0) and reviewCount
		// are read as separate extras.
		newsInfo = (NewsInfo) intent.getExtras().get("newsInfo");

		if (newsInfo != null) {
			newsId = newsInfo.getNewsId();
			isCollect = newsInfo.getIsCollect();
			reviewCount.setText(String.valueOf(newsInfo.getReviewCount()));
		} else {
			newsId = intent.getStringExtra("newsId");
			isCollect = intent.getLongExtra("isCollect", 0);
			// A missing count falls back to -1, so the label then reads "-1".
			long count = intent.getLongExtra("reviewCount", -1);
			reviewCount.setText(String.valueOf(count));
		}

		System.out.println("nickId=====" + newsId);
		// Read after the branch because both intent shapes can carry it.
		click = intent.getIntExtra("click", -1);
		System.out.println("接收的click=====" + click);

		// The page address is ARTICLE_DETAIL with the id as the ar_id query, e.g. id "42" gives
		// ARTICLE_DETAIL + "?ar_id=42".
		webView.loadUrl(UrlData.ARTICLE_DETAIL + "?ar_id="
				+ newsId);

		// Chooses the initial icon from the same source that onClick later consults.
		if (newsInfo != null) {
			if (newsInfo.getIsCollect() == 0) {
				// 没收藏
				collectImg.setImageResource(R.drawable.collect_icon);
			} else if (newsInfo.getIsCollect() == 1) {
				// 已经收藏
				collectImg.setImageResource(R.mipmap.collect_press);
			}
		} else {
			if (isCollect == 0) {
				// 没收藏
				collectImg.setImageResource(R.drawable.collect_icon);
			} else if (isCollect == 1) {
				// 已经收藏
				collectImg.setImageResource(R.mipmap.collect_press);
			}
		}

		// setShareList appends to the shareList field, so calling it more than once would
		// duplicate the five entries in the grid.
		shareAdapter = new ShareGridAdapter(context, setShareList());
		gridView.setAdapter(shareAdapter);
		// First hot-review request, page 1 with 5 rows.
		requestHotReview(newsId);

	}

	// 设置分享列表
	private List<Share> setShareList() {
		// Adds five share entries in a fixed order; only the first gets an explicit id, and each
		// entry carries a drawable and a string resource.
		Share weChat = new Share();
		weChat.setId(0);
		weChat.setShareImg(R.drawable.icon_chat);
		weChat.setShareName(R.string.we_chat);
		shareList.add(weChat);
		// 微信朋友圈
		Share weChatMoment = new Share();
		weChatMoment.setShareImg(R.drawable.icon_friend);
		weChatMoment.setShareName(R.string.we_chat_moment);
		shareList.add(weChatMoment);

		// 新浪微博
		Share sinaWeiBo = new Share();
		sinaWeiBo.setShareImg(R.drawable.icon_weibo);
		sinaWeiBo.setShareName(R.string.sina_weibo);
		shareList.add(sinaWeiBo);

		// qq好友
		Share qq = new Share();
		qq.setShareImg(R.drawable.icon_qq);
		qq.setShareName(R.string.qq);
		shareList.add(qq);

		// qq空间
		Share zone = new Share();
		zone.setShareImg(R.drawable.icon_qqzone);
		zone.setShareName(R.string.zone);
		shareList.add(zone);

		// Returns the field itself, so the grid adapter and this activity hold the same list.
		return shareList;
	}

	/**
	 * 获取最热评论列表
	 * */
	private void requestHotReview(final String newsId) {
		// Posts ar_id, page and rows as form params; the callback runs on success or failure and
		// drives the list views.
		RequestParams params = new RequestParams();
		System.out.println("请求列表评论参数:newsId: " + newsId + " page: " + page
				+ " rows " + rows);
		params.put("ar_id", newsId);
		params.put("page", page);
		params.put("rows", rows);
		System.out
				.println("新闻评论列表的URL:" + UrlData.REVIEW_LIST);
		HttpUtils
				.post(context,
						UrlData.REVIEW_LIST,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								// Both indicators are stopped before parsing, so they end even if
								// the parsing below throws.
								xListView.stopRefresh();
								xListView.stopLoadMore();
								try {
									boolean isSuccess = response
											.getBoolean("success");
									if (isSuccess) {
										// The reviews arrive as the JSON text under data.list and
										// are turned into Review objects by GsonTools with a list
										// TypeToken.
										String listStr = response.getJSONObject(
												"data").getString("list");
										List<Review> getList = GsonTools
												.getBeans(
														listStr,
														new TypeToken<List<Review>>() {
														}.getType());

										// The hot-review section is shown only when page 1 returns
										// at least one review; nothing here hides it again if a
										// later reply is empty.
										if (page == 1 && getList.size() > 0) {
											hotReviewLl.setVisibility(View.VISIBLE);
										}
										
										// Clearing on page 1 means a refresh after posting a
										// review replaces the old rows instead of repeating them.
										if(page == 1){
											reviewList.clear();
										}
										
										reviewList.addAll(getList);
										System.out.println("返回的评论数reviewList:"
												+ reviewList.size());
										// On page 1 a new adapter is built each time, and its
										// praise callback hands the tapped row index to addPraise.
										if (page == 1) {
											reviewAdapter = new ReviewListAdapter(
													context, reviewList);
											reviewAdapter
													.setCallback(new ReviewListAdapter.ItemCallback() {

														@Override
														public void clickPraise(
																View v,
																int item) {
															addPraise(item);
														}
													});
											xListView
													.setAdapter(reviewAdapter);
										} else {
											reviewAdapter
													.notifyDataSetChanged();
										}
										// With rows 5, a reply of 3 disables pull-to-load; a reply
										// of 5 on page 1 enables it again.
										if (getList.size() < rows) {
											xListView.setPullLoadEnable(false);
										} else if (getList.size() >= rows
												&& page == 1) {
											xListView.setPullLoadEnable(true);
										}
									} else {
										// The server answered but refused; its errorMsg is shown
										// as given.
										String errorMsg = response
												.getString("errorMsg");
										Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// Missing keys or bad JSON are only printed; the indicators
									// were already stopped above.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// Transport or HTTP errors show a generic service-error toast and
								// leave the list as it was.
								Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * 发表评论
	 * */
	private void publishReview(final String newsId, String content,
			String userId) {
		// Posts the text exactly as typed, with no empty-text check, plus the article id and
		// member id; the server reply decides whether it is accepted.
		RequestParams params = new RequestParams();
		System.out.println("发表评论的数据=====:" + newsId + " " + content + " " + userId);
		params.put("ar_id", newsId);
		params.put("review_content", content);
		params.put("member_id", userId);
		System.out
				.println("发表评论的URL:" + UrlData.PUBLISH_REVIEW);
		HttpUtils
				.post(context,
						UrlData.PUBLISH_REVIEW,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								try {
									boolean isSuccess = response
											.getBoolean("success");
									if (isSuccess) {
										// The input is cleared and the keyboard closed only on
										// success, so the text stays for another try after a
										// failure.
										editReview.setText("");
										Tools.closeSoftKeyBoard(ArticleDetailHtmlActivity.this);
										// The event carries the article id and is posted only when
										// the caller supplied a click extra.
										if(click != -1){
											EventBus.getDefault().post(
													new MyEventBus(newsId));
										}
										
										Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT)
												.show();
										// Reloads the hot reviews; with page at 1 the new reply
										// replaces the shown rows.
										requestHotReview(newsId);
									} else {
										String errorMsg = response
												.getString("errorMsg");
										Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * 点赞评论
	 * */
	private void addPraise(final int item) {
		//记下被点赞的评论，回复前评论列表可能已重新加载
		final Review review = reviewList.get(item);
		// Only review_id is sent; item is the row index in reviewList at the moment of the tap.
		RequestParams params = new RequestParams();
		System.out.println("点赞评论的数据=====:" + reviewList.get(item).getReviewId());
		params.put("review_id", reviewList.get(item).getReviewId());
		System.out
				.println("点赞评论的URL:" + UrlData.ADD_PRAISE);
		HttpUtils
				.post(context,
						UrlData.ADD_PRAISE,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								try {
									boolean isSuccess = response
											.getBoolean("success");
									if (isSuccess) {
										// On success the local count is raised by one rather than
										// refetched, e.g. 7 praises become 8, and the adapter
										// redraws.
										review.setPraiseCount(
												review.getPraiseCount() + 1);
										reviewAdapter.notifyDataSetChanged();
										Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT)
												.show();
									} else {
										String errorMsg = response
												.getString("errorMsg");
										Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * 收藏新闻
	 * */
	private void saveCollection() {
		// Requires a logged-in user; onClick checks userInfo before calling this.
		RequestParams params = new RequestParams();
		System.out.println("收藏新闻的数据=====:" + application.userInfo.getUserId()
				+ " " + newsId);
		params.put("member_id", application.userInfo.getUserId());
		params.put("ar_id", newsId);
		System.out
				.println("收藏新闻的URL:" + UrlData.SAVE_COLLECTION);
		HttpUtils
				.post(context,
						UrlData.SAVE_COLLECTION,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								try {
									boolean isSuccess = response
											.getBoolean("success");
									if (isSuccess) {
										Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT)
												.show();
										// The new flag is stored back where it was first read,
										// keeping later clicks in step with the icon.
										if (newsInfo != null) {
											newsInfo.setIsCollect(1);
										} else {
											isCollect = 1;
										}
										collectImg
												.setImageResource(R.mipmap.collect_press);

									} else {
										String errorMsg = response
												.getString("errorMsg");
										Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * 取消新闻收藏
	 * */
	private void removeCollection() {
		// Mirror of saveCollection with REMOVE_COLLECTION; also requires a logged-in user.
		RequestParams params = new RequestParams();
		System.out.println("取消收藏新闻的数据=====:" + application.userInfo.getUserId()
				+ " " + newsId);
		params.put("member_id", application.userInfo.getUserId());
		params.put("ar_id", newsId);
		System.out
				.println("取消收藏新闻的URL:" + UrlData.REMOVE_COLLECTION);
		HttpUtils
				.post(context,
						UrlData.REMOVE_COLLECTION,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								System.out.println(response.toString());
								try {
									boolean isSuccess = response
											.getBoolean("success");
									if (isSuccess) {
										Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT)
												.show();
										// Resetting to 0 makes the next tap on the icon call
										// saveCollection.
										if (newsInfo != null) {
											newsInfo.setIsCollect(0);
										} else {
											isCollect = 0;
										}

										collectImg
												.setImageResource(R.drawable.collect_icon);

									} else {
										String errorMsg = response
												.getString("errorMsg");
										Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
							}
						});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One fresh Intent per click, used only by the branches that start another screen.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.collect_img:
				// Without a logged-in user the login screen opens and no collect request is sent.
				if (application.userInfo == null) {
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				} else {
					// Flag 0 saves and 1 removes; any other value falls through with no request.
					if (newsInfo != null) {
						if (newsInfo.getIsCollect() == 0) {
							saveCollection();
						} else if (newsInfo.getIsCollect() == 1) {
							removeCollection();
						}
					} else {
						if (isCollect == 0) {
							saveCollection();
						} else if (isCollect == 1) {
							removeCollection();
						}
					}
				}
				break;
			// Tapping the review count opens the full review list with the article id and the
			// click extra.
			case R.id.news_review_count:
				intent.setClass(context, ReviewListActivity.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("click", click);
				startActivity(intent);
				break;
			case R.id.write_review:
				// Swaps the write bar for the edit bar; the editor needs both focusable flags so
				// requestFocus succeeds in touch mode.
				Tools.controlSoftKeyboard(context);
				writeReviewLl.setVisibility(View.GONE);
				editReviewLl.setVisibility(View.VISIBLE);
				editReview.setFocusable(true);
				editReview.setFocusableInTouchMode(true);
				editReview.requestFocus();
				break;
			case R.id.send_review:
				// Whatever is in the editor is sent, empty text included.
				String content = editReview.getText().toString();
				if (application.userInfo == null) {
					// When nobody is logged in, member_id is sent as the four-letter text "null".
					publishReview(newsId, content, "null");
				} else {
					publishReview(newsId, content, application.userInfo.getUserId());
				}
				break;
			}
		}

	};
	
	/**
	 * Row taps on the review list have no action.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		// Never reached in practice here, since pull-to-refresh is turned off in setListener.
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// 加载更多时跳转到完整评论列表
			xListView.stopLoadMore();
			// The footer is reset first so it is idle on return, and page is not advanced because
			// paging continues in ReviewListActivity.
			Intent intent = new Intent();
			intent.setClass(context, ReviewListActivity.class);
			intent.putExtra("newsId", newsId);
			intent.putExtra("click", click);
			startActivity(intent);
		}
	};

}
