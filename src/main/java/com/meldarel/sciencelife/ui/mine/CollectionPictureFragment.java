/*
 * Shows the signed-in user's collected pictures as a paged list and lets the user remove an item
 * from the collection. Each load posts the user id, the picture type, and the current page and row
 * count to the collection endpoint. The JSON reply is parsed into NewsInfo beans and kept in one
 * shared list. The adapter, the item-click handler and the removal callback all read from that
 * shared list. The page counter is shared by the first load, pull-to-refresh, load-more, onResume
 * and the reload after a removal, so each of these must set it before calling mineCollection.
 */
package com.meldarel.sciencelife.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseFragment;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.ui.adapter.CollectionPictureListAdapter;
import com.meldarel.sciencelife.ui.picture.PictureDetailActivity;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 收藏图库
 * 
 * @className CollectionPictureFragment
 */
public class CollectionPictureFragment extends BaseFragment {
	private MyApplication application;
	private XListView xListView;
	private CollectionPictureListAdapter adapter;
	/**
	 * This is the backing list handed to the adapter by reference. A page-1 reply clears and
	 * refills it, and later pages append to it, so notifyDataSetChanged is enough to show appended
	 * rows.
	 */
	private List<NewsInfo> list = new ArrayList<NewsInfo>();

	private LinearLayout noNetwork;
	private LinearLayout loadingData;
	private LinearLayout emptyContent;

	/**
	 * The page number starts at 1 and is read by mineCollection when it builds a request. rows is
	 * the page size sent to the server and is also the threshold for deciding whether more pages
	 * exist.
	 */
	private int page = 1;
	private int rows = 10;

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_picture_fragment,
				container, false);
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		xListView = (XListView) view.findViewById(R.id.picture_list_view);

		noNetwork = (LinearLayout) view.findViewById(R.id.no_network);
		loadingData = (LinearLayout) view.findViewById(R.id.loading_data);
		// 空页面layout
		emptyContent = (LinearLayout) view.findViewById(R.id.empty_content);
	}

	@Override
	protected void setListener() {
		// Both gestures start enabled. The success handler may later switch load-more off when a
		// page comes back shorter than rows.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);

		xListView.setXListViewListener(ixListViewListener);
		xListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void setControl() {
		application = MyApplication.getInstance();
		// Network state is checked once here. When offline, the no-network panel replaces the
		// loading view, and its retry button checks again before loading.
		if (Tools.isNetworkConnected(getActivity())) {
			mineCollection(Constants.PICTURE_CLASSIFY);
		} else {
			loadingData.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);

			Button mRetry = (Button) noNetwork.findViewById(R.id.nonetwork_retry);
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isNetworkConnected(getActivity())) {
						loadingData.setVisibility(View.VISIBLE);
						noNetwork.setVisibility(View.GONE);
						mineCollection(Constants.PICTURE_CLASSIFY);
					} else {
						Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 收藏图库列表
	 */
	private void mineCollection(String type) {

		RequestParams params = new RequestParams();

		// The user id comes from the application's user info, so a signed-in user must be present
		// before any load.
		params.put("member_id", application.userInfo.getUserId());
		params.put("type", type);
		params.put("page", page);
		params.put("rows", rows);

		HttpUtils.post(getActivity(), UrlData.MINE_COLLECTION, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());

				// Hiding the loading view and stopping both indicators happens before parsing, so
				// they stop even if parsing throws and is caught below.
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				List<NewsInfo> getList = new ArrayList<NewsInfo>();
				try {
					boolean isSuccess = response.getBoolean("success");
					if (isSuccess) {
						String listStr = response.getJSONObject("data").getString("list");
						getList = GsonTools.getBeans(listStr, new TypeToken<List<NewsInfo>>() {
						}.getType());

						// Example: after a refresh, page is 1, so the old rows are dropped before
						// the new ones are added. For page 3, the new rows are appended after the
						// existing 20.
						if (page == 1) {
							list.clear();
						}
						list.addAll(getList);
						System.out.println("返回的收藏图片数list:" + list.size());
						if (list.size() == 0) {
							emptyContent.setVisibility(View.VISIBLE);
							xListView.setVisibility(View.GONE);
						} else {
							// The adapter and its removal callback are only built on page 1. The
							// callback maps the tapped row index to that row's news id in the
							// shared list.
							if (page == 1) {
								xListView.setVisibility(View.VISIBLE);
								emptyContent.setVisibility(View.GONE);
								adapter = new CollectionPictureListAdapter(getActivity(), list);
								adapter.setCallback(new CollectionPictureListAdapter.ItemCallback() {
									@Override
									public void clickCollection(View v, int item) {
										removeCollection(item, list.get(item).getNewsId());
									}
								});
								xListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

							// Example with rows = 10: a reply of 7 items disables load-more. A
							// full page of 10 on page 1 re-enables it, in case an earlier short
							// result had turned it off.
							if (getList.size() < rows) {
								xListView.setPullLoadEnable(false);
							} else if (getList.size() >= rows && page == 1) {
								xListView.setPullLoadEnable(true);
							}
						}

					} else {

						// On a server-side error, the empty view appears only if nothing is loaded
						// yet, and the server's errorMsg is shown as a toast.
						if (list.size() == 0) {
							emptyContent.setVisibility(View.VISIBLE);
						}

						String errorMsg = response.getString("errorMsg");
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// The page is rolled back so the next load-more asks for the same page again. For
				// example, if page 3 fails, page returns to 2.
				if (page > 1) {
					page--;
				}

				Toast.makeText(application, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void removeCollection(final int item, String newsId) {
		RequestParams params = new RequestParams();
		System.out.println("取消收藏新闻的数据=====:" + application.userInfo.getUserId() + " " + newsId);
		params.put("member_id", application.userInfo.getUserId());
		params.put("ar_id", newsId);

		System.out.println("取消收藏新闻的URL:" + UrlData.REMOVE_COLLECTION);

		HttpUtils.post(getActivity(), UrlData.REMOVE_COLLECTION, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					boolean isSuccess = response.getBoolean("success");
					if (isSuccess) {
						// 重新加载第一页
						page = 1;
						// After a removal succeeds, the list is reloaded from page 1 rather than
						// edited locally, so rows and positions match the server. The success
						// toast is shown whether or not the reload could start.
						if (Tools.isNetworkConnected(getActivity())) {
							mineCollection(Constants.PICTURE_CLASSIFY);
						} else {
							Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
						}
						Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(application, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * XListView 刷新与加载更多
	 */
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// A refresh always restarts at page 1, so the success handler clears the list before
			// adding rows.
			page = 1;
			if (Tools.isNetworkConnected(getActivity())) {
				mineCollection(Constants.PICTURE_CLASSIFY);
			} else {
				Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoadMore() {
			// The page is incremented before the request because mineCollection reads the field.
			// When offline, the increment is undone and the load-more indicator is stopped by
			// hand, since no response will stop it.
			page += 1;
			if (Tools.isNetworkConnected(getActivity())) {
				mineCollection(Constants.PICTURE_CLASSIFY);
			} else {
				page--;
				xListView.stopLoadMore();
				Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// List view positions are one ahead of list indices here, so position 1 opens the
			// first NewsInfo.
			NewsInfo newsInfo = list.get(position - 1);
			intent.setClass(getActivity(), PictureDetailActivity.class);
			intent.putExtra("newsInfo", newsInfo);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1, so returning from the detail screen shows the current
		// collection.
		page = 1;

		if (Tools.isNetworkConnected(getActivity())) {
			mineCollection(Constants.PICTURE_CLASSIFY);
		} else {
			Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}
}
