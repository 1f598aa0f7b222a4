/*
 * Shows article channels as a row of text tabs above a ViewPager with one child page per channel.
 * setControl checks the network and either loads the channel list or shows a no-network panel with
 * a retry button. When the list arrives, the tabs are rebuilt, the pager adapter is replaced and
 * the first tab is highlighted. Tab clicks move the pager, and page changes call selectTab, so
 * tabs and pages stay in step through tabList, whose order matches the channel list.
 */
package com.meldarel.sciencelife.ui.article;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragment;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.ArticleChannel;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.ui.adapter.ArticleChildFragmentAdapter;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 文章栏目：上方为频道标签，下方每个频道一页ArticleChildFragment
 */
public class ArticleFragment extends BaseFragment {

	// 频道标签选中和未选中时的文字颜色
	private static final int TAB_SELECTED_COLOR = Color.parseColor("#1E88E5");
	private static final int TAB_NORMAL_COLOR = Color.parseColor("#333333");

	//频道标签的容器
	private LinearLayout channelTabLl;
	private ViewPager viewPager;
	private LinearLayout noNetwork;
	private LinearLayout loadingData;
	//频道列表
	private List<ArticleChannel> list = new ArrayList<ArticleChannel>();
	//频道标签列表
	private List<TextView> tabList = new ArrayList<TextView>();
	/**
	 * Replaced with a new instance on every successful channel load.
	 */
	private ArticleChildFragmentAdapter adapter;

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.article_fragment, container, false);
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		channelTabLl = (LinearLayout) view.findViewById(R.id.channel_tab_ll);
		viewPager = (ViewPager) view.findViewById(R.id.article_view_pager);
		//没有网络的时候进行显示
		noNetwork = (LinearLayout) view.findViewById(R.id.no_network);
		//加载圈
		loadingData = (LinearLayout) view.findViewById(R.id.loading_data);
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//翻页后选中对应的频道标签
				selectTab(position);
			}
		});
	}

	@Override
	protected void setControl() {
		if(Tools.isNetworkConnected(getActivity())){
			// The loading panel stays visible until the request ends; both the success and the
			// failure path hide it.
			requestChannelList();
		}else{
			loadingData.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			//给重试事件添加监听器
			Button mRetry = (Button) noNetwork.findViewById(R.id.nonetwork_retry);
			// The retry listener checks the network again, and only when online does it swap back
			// to the loading panel before requesting.
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Tools.isNetworkConnected(getActivity())){
						//显示加载文件
						loadingData.setVisibility(View.VISIBLE);
						noNetwork.setVisibility(View.GONE);
						requestChannelList();
					}else{
						Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	//请求频道列表
	private void requestChannelList(){
		RequestParams params = new RequestParams();
		System.out.println("请求频道列表的URL:"+UrlData.ARTICLE_CHANNEL_LIST);
		HttpUtils.post(getActivity(), UrlData.ARTICLE_CHANNEL_LIST, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				// Hidden first, so the panel is gone even if the parsing below throws.
				loadingData.setVisibility(View.GONE);
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						// The channels arrive as a JSON string under data.list and are parsed into
						// ArticleChannel objects, which replace the list instead of being added to
						// it.
						String listStr = response.getJSONObject("data").getString("list");
						list = GsonTools.getBeans(listStr, new TypeToken<List<ArticleChannel>>(){}.getType());
						System.out.println("频道数:"+list.size());
						//添加频道标签
						setChannelTab();
						// Receives the same list the tabs were built from, so the page count
						// matches tabList.
						adapter = new ArticleChildFragmentAdapter(getChildFragmentManager(), list);
						viewPager.setAdapter(adapter);
						// Setting the adapter does not go through the page listener, so tab 0 is
						// highlighted directly; with no channels there are no tabs to highlight.
						if(list.size()!=0){
							selectTab(0);
						}
					}else{
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any JSON or parsing error is only printed, leaving the loading panel hidden
					// and no tabs shown.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingData.setVisibility(View.GONE);
				// Runs for network or HTTP errors; this path shows no retry panel, only a toast.
				Toast.makeText(MyApplication.getInstance(), R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 每个频道一个标签，点击标签翻到对应的页面
	 */
	private void setChannelTab(){
		// Clears earlier tabs so that a second load does not duplicate them.
		channelTabLl.removeAllViews();
		tabList.clear();
		// 12dp converted to pixels, used as the left and right padding of each tab.
		int padding = Tools.dip2px(getActivity(), 12.0F);
		for(int i=0;i<list.size();i++){
			TextView tab = new TextView(getActivity());
			tab.setText(list.get(i).getChannelName());
			tab.setTextSize(16);
			tab.setTextColor(TAB_NORMAL_COLOR);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			// The index is stored in the tag so the shared click handler knows which page to open;
			// indexes match list order because tabs are added in that order.
			tab.setTag(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem((Integer) v.getTag());
				}
			});
			// Width wraps the text, and height fills the tab bar.
			channelTabLl.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			tabList.add(tab);
		}
	}

	/**
	 * 选中第position个频道标签
	 */
	private void selectTab(int position){
		// Every tab is reset, so exactly one tab is selected when position is in range and none
		// otherwise; for example, position 2 of 5 colors only the third tab.
		for(int i=0;i<tabList.size();i++){
			TextView tab = tabList.get(i);
			tab.setSelected(i==position);
			tab.setTextColor(i==position ? TAB_SELECTED_COLOR : TAB_NORMAL_COLOR);
		}
	}

}
