/*
 * Shows one news channel as a pull-to-refresh, load-more list, with an optional auto-scrolling
 * headline carousel attached as the list header. setControl reads the channel from the fragment
 * arguments, registers with EventBus and, when online, sends two POST requests: one fills the
 * carousel, the other fills the list page by page. The page counter, the news list and the two
 * adapters are shared state between those callbacks, the refresh and load-more listeners and the
 * EventBus handler. setContentView must run before setFindViewById, because the headline view is
 * inflated with the inflater stored there.
 */
package com.meldarel.sciencelife.ui.article;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseFragment;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.MyEventBus;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.ui.adapter.ArticleListAdapter;
import com.meldarel.sciencelife.ui.adapter.HeadlineImgListAdapter;
import com.meldarel.sciencelife.ui.adapter.PictureListAdapter;
import com.meldarel.sciencelife.ui.picture.PictureDetailActivity;
import com.meldarel.sciencelife.ui.widget.AutoScrollViewPager;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArticleChildFragment extends BaseFragment {
	private MyApplication application;
	private LayoutInflater mInflater;
	/**
	 * 1-based page index sent to the server; refresh resets it to 1 and load-more advances it.
	 */
	private int page = 1;
	/**
	 * Page size, also used to decide whether another page is likely to exist.
	 */
	private int rows = 10;
	//获取当前页面的顺序号
	private int currentChannelPosition;
	//频道ID
	private String channelId;
	//新闻列表
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	//头条图片的列表
	private List<NewsInfo> headlineList = new ArrayList<NewsInfo>();
	/**
	 * Only one of these two adapters is built on each first-page load, chosen by the classify
	 * value of the list's first item; both wrap the same list object.
	 */
	private ArticleListAdapter adapter;
	private PictureListAdapter pictureAdapter;
	
	
	//头条的View
	private View headlineView;
	private AutoScrollViewPager imgScrollView;
	private TextView headlineNum;
	private TextView headlineTitle;
	private XListView xListView;
	private LinearLayout noNetwork;
	private LinearLayout loadingData;
	private LinearLayout emptyContent;
	
	@Override
	protected View setContentView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.article_child_fragment, container, false);
		mInflater = LayoutInflater.from(getActivity());
		application = MyApplication.getInstance();
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		// Inflated without a parent so it stays detached; it joins the list only through
		// addHeaderView, and only when the carousel has items.
		headlineView = mInflater.inflate(R.layout.article_headline_view, null);
		//轮播图
		imgScrollView = (AutoScrollViewPager)headlineView.findViewById(R.id.img_scroll_view);
		//轮播图片的当前位置
		headlineNum = (TextView)headlineView.findViewById(R.id.news_headline_num);
		//轮播图片的标题
		headlineTitle = (TextView)headlineView.findViewById(R.id.news_headline_title);
		xListView = (XListView)view.findViewById(R.id.article_list_view);
		//没有网络的时候进行显示
		noNetwork = (LinearLayout)view.findViewById(R.id.no_network);
		//加载圈
		loadingData = (LinearLayout)view.findViewById(R.id.loading_data);
		//没有新闻时显示的布局
		emptyContent = (LinearLayout)view.findViewById(R.id.empty_content);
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
		// Needed for onEventMainThread to receive events; paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		// The arguments must carry both keys; a fragment created without arguments fails here.
		Bundle bundle = getArguments();
		currentChannelPosition = bundle.getInt("currentChannelPosition");
		channelId = bundle.getString("channelId");
		// Offline, neither request is sent: the spinner is swapped for the no-network layout,
		// whose retry button checks connectivity again before loading.
		if(Tools.isNetworkConnected(getActivity())){
			requestHeadlinePicture(channelId);
			requestArticleList(channelId);
		}else{
			loadingData.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			//给重试事件添加监听器
			Button mRetry = (Button)noNetwork.findViewById(R.id.nonetwork_retry);
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Tools.isNetworkConnected(getActivity())){
						//显示加载文件
						loadingData.setVisibility(View.VISIBLE);
						noNetwork.setVisibility(View.GONE);
						requestHeadlinePicture(channelId);
						requestArticleList(channelId);
					}else{
						Toast.makeText(getActivity(),R.string.no_network,Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	//请求头条的新闻图片列表
	private void requestHeadlinePicture(String channelId){
		final RequestParams params = new RequestParams();
		// at_id selects the channel; member_id is added only when a user is logged in.
		params.put("at_id", channelId);
		if(application.userInfo!=null){
			params.put("member_id", application.userInfo.getUserId());
		}
		String url = UrlData.HEADLINE_PICTURE_LIST;
		System.out.println("请求轮播图片的URL:"+url);
		HttpUtils.post(getActivity(), url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// Expected response shape: a boolean success flag, and on success a data
					// object whose list field holds a JSON array that GsonTools turns into
					// NewsInfo beans.
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						String listStr = response.getJSONObject("data").getString("list");
						headlineList = GsonTools.getBeans(listStr,new TypeToken<List<NewsInfo>>(){}.getType());
						System.out.println("当前界面的顺序号如下:");
						System.out.println(currentChannelPosition+1);
						System.out.println("轮播图片的张数:"+headlineList.size());
						// An empty carousel adds no header, so headlineList staying empty also
						// tells the click handler which row offset to use.
						if(headlineList.size()!=0){
							//填充头条的新闻列表中的数据
							setHeadlineView(headlineList);
							//将头条视图添加为列表头部
							xListView.addHeaderView(headlineView);
						}
					}else{
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(application,R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	//请求新闻列表
	private void requestArticleList(String channelId){
		final RequestParams params = new RequestParams();
		System.out.println("频道ID:"+channelId+" 页数:"+page+" 行数:"+rows+" 新闻类型type:0");
		params.put("at_id",channelId);
		params.put("page",page);
		params.put("rows",rows);
		if(application.userInfo!=null){
			params.put("member_id", application.userInfo.getUserId());
		}
		params.put("type",Constants.ARTICLE_CLASSIFY);
		String url = UrlData.NEWS_LIST;
		System.out.println("请求的URL:"+url);
		HttpUtils.post(getActivity(), url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				// The same handler serves the first load, pull-to-refresh and load-more, so it
				// hides the spinner and ends both gestures whichever one started the request.
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				List<NewsInfo> getList = new ArrayList<NewsInfo>();
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						String listStr = response.getJSONObject("data").getString("list");
						getList = GsonTools.getBeans(listStr,new TypeToken<List<NewsInfo>>(){}.getType());
						// Page 1 replaces the list contents; any later page is appended after the
						// items already shown.
						if(page==1){
							list.clear();
						}
						list.addAll(getList);
						System.out.println("list的大小:"+list.size());
						// Reached when a refresh returns nothing, leaving the list cleared;
						// existing adapters are notified so stale rows disappear.
						if(list.size()==0){
							emptyContent.setVisibility(View.VISIBLE);
							//刷新回来为空时，列表已清空，要通知adapter
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							if(pictureAdapter!=null){
								pictureAdapter.notifyDataSetChanged();
							}
						}else{
							emptyContent.setVisibility(View.GONE);
							// On page 1 a new adapter is set over the shared list; later pages
							// only notify, since the adapter already holds the same list object.
							if(page==1){
								xListView.setVisibility(View.VISIBLE);
								//自定义adapter
								if(Constants.PICTURE_CLASSIFY.equals(list.get(0).getClassify())){
									pictureAdapter = new PictureListAdapter(getActivity(), list);
									xListView.setAdapter(pictureAdapter);
								}else{
									adapter = new ArticleListAdapter(getActivity(), list);
									xListView.setAdapter(adapter);
								}
							}else{
								if(Constants.PICTURE_CLASSIFY.equals(list.get(0).getClassify())){
									pictureAdapter.notifyDataSetChanged();
								}else{
									adapter.notifyDataSetChanged();
								}
							}
							//如果请求回来的列表大小小于行数,就将自动加载调为false
							if(getList.size()<rows){
								xListView.setPullLoadEnable(false);
							}else if(getList.size()>=rows&&page==1){
								xListView.setPullLoadEnable(true);
							}
						}
					}else{
						// The empty layout is shown only when nothing is already on screen; a
						// failed later page keeps the loaded items.
						if(list.size()==0){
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingData.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				//加载更多失败时，页数退回
				if(page>1){
					page--;
				}
				Toast.makeText(application,R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	//填充头条的新闻列表中的数据
	private void setHeadlineView(final List<NewsInfo> headlineList){
		List<View> imgViewList = new ArrayList<View>();
		final int size = headlineList.size();
		//先默认显示第一张轮播图片的标题和图片的包含数
		//标题
		headlineTitle.setText(headlineList.get(0).getNewsTitle());
		//包含数
		headlineNum.setText("1/"+size);
		for(int i=0;i<size;i++){
			//动态地添加轮播图片
			View headlineImgView = mInflater.inflate(R.layout.article_headline_img_view_item, null);
			SimpleDraweeView imgView = (SimpleDraweeView)headlineImgView.findViewById(R.id.headline_img);
			final NewsInfo newsInfo = headlineList.get(i);
			// Video items use their movie URL as the image source; every other classify uses the
			// image URL.
			if(Constants.VIDEO_CLASSIFY.equals(newsInfo.getClassify())){
				//视频新闻的时候就是显示视频的首张图片
				imgView.setImageURI(Uri.parse(newsInfo.getMovieUrl()));
			}else{
				imgView.setImageURI(Uri.parse(newsInfo.getImgUrl()));
			}
			// newsInfo is a final local inside the loop, so each image's listener opens the item
			// it was built for.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if(Constants.ARTICLE_CLASSIFY.equals(newsInfo.getClassify())){
						intent.setClass(getActivity(), ArticleDetailHtmlActivity.class);
						intent.putExtra("newsInfo", newsInfo);
						startActivity(intent);
					}else if(Constants.PICTURE_CLASSIFY.equals(newsInfo.getClassify())){
						intent.setClass(getActivity(),PictureDetailActivity.class);
						intent.putExtra("newsInfo", newsInfo);
						startActivity(intent);
					}else if(Constants.VIDEO_CLASSIFY.equals(newsInfo.getClassify())){
						//视频新闻暂不处理
					}else if(Constants.SPECIAL_CLASSIFY.equals(newsInfo.getClassify())){
						//专题新闻暂不处理
					}
				}
			});
			imgViewList.add(headlineImgView);
		}
		// Each page view wraps one inflated item layout, in the same order as headlineList, so a
		// page position doubles as a list index.
		HeadlineImgListAdapter mAdapter = new HeadlineImgListAdapter(getActivity(),imgViewList);
		imgScrollView.setAdapter(mAdapter);
		imgScrollView.startAutoScroll();
		imgScrollView.setInterval(5000);
		imgScrollView.setDirection(AutoScrollViewPager.RIGHT);
		//给轮播视图添加一个监听：
		imgScrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				//在监听其中进行显示对应位置中的标题和总数.
				System.out.println("position=="+position+"  "+headlineList.get(position).getNewsTitle());
				// Example: with 5 items, selecting position 2 shows the third title and "3/5".
				headlineTitle.setText(headlineList.get(position).getNewsTitle());
				headlineNum.setText((position+1)+"/"+size);
			}
		});
	}
	//给列表内的内容设置监听器
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			//如果头条的View不为0，就需要将对应的position进行 - 2 的处理:
			int click;
			// Rows ahead of the news items are subtracted: with the headline header, position 2
			// maps to list index 0; without it, position 1 does.
			if(headlineList.size()!=0){
				 click = position-2;
			}else{
				 click = position-1;
			}
			NewsInfo newsInfo = list.get(click);
			if(Constants.ARTICLE_CLASSIFY.equals(newsInfo.getClassify())){
				intent.setClass(getActivity(), ArticleDetailHtmlActivity.class);
				intent.putExtra("newsInfo", newsInfo);
				System.out.println("发送的click====="+click);
				// The computed list index is passed along with the item to the article detail
				// screen.
				intent.putExtra("click", click);
				startActivity(intent);
			}else if(Constants.PICTURE_CLASSIFY.equals(newsInfo.getClassify())){
				intent.setClass(getActivity(),PictureDetailActivity.class);
				intent.putExtra("newsInfo", newsInfo);
				startActivity(intent);
			}else if(Constants.VIDEO_CLASSIFY.equals(newsInfo.getClassify())){
				Toast.makeText(getActivity(), "暂不支持进入视频新闻页,敬请期待", Toast.LENGTH_SHORT).show();
			}else if(Constants.SPECIAL_CLASSIFY.equals(newsInfo.getClassify())){
				Toast.makeText(getActivity(), "暂不支持进入专题新闻页,敬请期待", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Resetting page before the request makes the success handler clear the list instead
			// of appending.
			page = 1;
			if(Tools.isNetworkConnected(getActivity())){
			  requestArticleList(channelId);
			}else{
				xListView.stopRefresh();
				Toast.makeText(getActivity(), R.string.no_network,Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onLoadMore() {
			// The page is advanced before the request; both the no-network branch and the failure
			// handler step it back.
			page++;
			if(Tools.isNetworkConnected(getActivity())){
			 requestArticleList(channelId);
			}else{
				//没有加载，页数退回
				page--;
				xListView.stopLoadMore();
				Toast.makeText(getActivity(), R.string.no_network,Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//在主线程接收MyEventBus事件（新闻id），更新本页中对应新闻的评论数
	public void onEventMainThread(MyEventBus event){
		int click = -1;
		// Finds the list index whose newsId equals the event object; the loop does not stop early,
		// so the last match wins, and -1 means this channel does not hold that item.
		for(int i=0;i<list.size();i++){
			if(event.getObj().equals(list.get(i).getNewsId())){
				click = i;
			}
		}
		System.out.println(click);
		if(click == -1){
			return;
		}
		NewsInfo newsInfo = list.get(click);
		//将评论数更新
        newsInfo.setReviewCount(newsInfo.getReviewCount()+1);
        //列表用的是图片adapter时，只通知它
        if(Constants.PICTURE_CLASSIFY.equals(list.get(0).getClassify())){
        	pictureAdapter.notifyDataSetChanged();
        }else if(adapter==null){
        	 adapter = new ArticleListAdapter(getActivity(), list);
	         xListView.setAdapter(adapter);
        }else{
        	System.out.println("========adapter居然不为空呢======");
        	adapter.notifyDataSetChanged();
        }
	}
	@Override
	public void onPause() {
		super.onPause();
		//离开页面时暂停自动滚动
		imgScrollView.stopAutoScroll();
	}
	@Override
	public void onResume() {
		super.onResume();
		//重新进入页面时就启动自动滚动
		imgScrollView.startAutoScroll();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops EventBus delivery to this fragment once it is destroyed, matching the registration
		// in setControl.
		EventBus.getDefault().unregister(this);
	}
}
