/*
 * Shows picture news as a paged list with pull-to-refresh and pull-to-load-more, fetched from the
 * server ten items per request, and opens PictureDetailActivity for a tapped item. setControl
 * starts the first load, or shows a no-network panel with a retry button when offline. Refresh,
 * load-more and retry all call requestPictureList. It sends the shared page counter and merges the
 * reply into the list field that the adapter displays.
 */
package com.meldarel.sciencelife.ui.picture;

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
import com.meldarel.sciencelife.ui.adapter.PictureListAdapter;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PictureFragment extends BaseFragment {

	private XListView xListView;
	private PictureListAdapter adapter;
	private LinearLayout noNetwork;
	private LinearLayout loadingData;
	private LinearLayout emptyContent;
	private MyApplication application;
	/**
	 * Every item loaded so far across pages. The adapter wraps this same object, so it is cleared
	 * and appended in place and never reassigned.
	 */
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * page is the 1-based page sent with the next request. rows is the page size and also the test
	 * for whether more pages remain.
	 */
	private int page = 1;
	private int rows = 10;

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picture_fragment, container, false);
		application = MyApplication.getInstance();
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		xListView = (XListView) view.findViewById(R.id.picture_list_view);
		noNetwork = (LinearLayout) view.findViewById(R.id.no_network);
		loadingData = (LinearLayout) view.findViewById(R.id.loading_data);
		emptyContent=(LinearLayout) view.findViewById(R.id.empty_content);
	}

	@Override
	protected void setListener() {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(ixListViewListener);
		xListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void setControl() {
		// The retry button checks connectivity again before it swaps the panels and requests. If
		// still offline it only shows a toast.
		if(Tools.isNetworkConnected(getActivity())){
			requestPictureList();
		}else{
			loadingData.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			Button mRetry = (Button) noNetwork.findViewById(R.id.nonetwork_retry);
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isNetworkConnected(getActivity())) {
						loadingData.setVisibility(View.VISIBLE);
						noNetwork.setVisibility(View.GONE);
						requestPictureList();
					} else {
						Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
					}				
				}	
			});
		}
		
	}

	private XListView.IXListViewListener ixListViewListener=new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						// Resetting to 1 makes the success handler clear the list and build a new
						// adapter.
						page=1;
						if (Tools.isNetworkConnected(getActivity())) {
							requestPictureList();
						}else{
							xListView.stopRefresh();
							Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onLoadMore() {
						// page moves ahead before the request so that the next page is asked for.
						// When offline it is put back, so 3 goes to 4 and back to 3.
						page++;
						if (Tools.isNetworkConnected(getActivity())) {
							requestPictureList();
						}else{
							page--;
							xListView.stopLoadMore();
							Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
						}
						
					}
	};
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			System.out.println("=================");
			// Positions run one ahead of list indexes, so position 1 opens entry 0, and that index
			// is passed as the click extra.
			NewsInfo newsInfo=list.get(position-1);
			Intent intent=new Intent();
			intent.putExtra("newsInfo", newsInfo);
			intent.putExtra("click", position-1);
			intent.setClass(getActivity(), PictureDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 加载图片数据
	 * 
	 */
	private void requestPictureList() {
		RequestParams params = new RequestParams();
		System.out.println("请求图片列表数据参数page: "+page+" rows: "+rows+" type "+1);
		params.put("at_id", "null");
		params.put("page", page);
		params.put("rows", rows);
		// member_id is sent only when a user is logged in.
		if(application.userInfo!=null){
			params.put("member_id", application.userInfo.getUserId());
		}
		params.put("type", Constants.PICTURE_CLASSIFY);
		System.out.println("请求的URL:" + UrlData.NEWS_LIST);
		HttpUtils.post(getActivity(),UrlData.NEWS_LIST, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						loadingData.setVisibility(View.GONE);
						// Both pull indicators are stopped because the handler cannot tell whether
						// a refresh or a load-more started the request.
						xListView.stopRefresh();
						xListView.stopLoadMore();
						// This local holds only the page just received and shadows the field,
						// which is reached as PictureFragment.this.list.
						List<NewsInfo> list=new ArrayList<NewsInfo>();
						try {
							boolean isSuccess=response.getBoolean("success");
							if(isSuccess){
								String listStr=response.getJSONObject("data").getString("list");
								list=GsonTools.getBeans(listStr, new TypeToken<List<NewsInfo>>(){}.getType());
								if(page==1){
									PictureFragment.this.list.clear();
								}
								PictureFragment.this.list.addAll(list);
								System.out.println("返回图片数list:"+PictureFragment.this.list.size());
								if(PictureFragment.this.list.size()==0){
									emptyContent.setVisibility(View.VISIBLE);
									// A refresh that comes back empty has cleared the adapter's list.
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
								}else{
									emptyContent.setVisibility(View.GONE);
									// Page 1 gets a fresh adapter over the field list. Later pages
									// only notify the adapter made by an earlier page-1 load.
									if(page==1){
										xListView.setVisibility(View.VISIBLE);
										adapter=new PictureListAdapter(getActivity(), PictureFragment.this.list);
										xListView.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									
									// A page shorter than rows means no more data. With rows 10, a
									// reply of 7 turns load-more off, while a full first page
									// turns it back on.
									if(list.size()<rows){
										xListView.setPullLoadEnable(false);
									}else if(list.size()>=rows && page==1){
										xListView.setPullLoadEnable(true);
									}
								}
							}else{
								// When the server reports failure, the empty panel appears only if
								// nothing was loaded before, and the server's errorMsg is shown in
								// a toast.
								if(PictureFragment.this.list.size()==0){
									emptyContent.setVisibility(View.VISIBLE);
								}
								String errorMsg=response.getString("errorMsg");
								Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers,Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						loadingData.setVisibility(View.GONE);
						xListView.stopRefresh();
						xListView.stopLoadMore();
						// A failed load-more takes page back, so the next one asks for that page again.
						if(page>1){
							page--;
						}
						Toast.makeText(application, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

}
