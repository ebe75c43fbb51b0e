/*
 * Shows a user's score history as a pull-to-refresh list of incoming or outgoing entries, chosen
 * by the type given at construction, and offers a score exchange once the stored count reaches
 * 1000. onCreateView binds views through initView, which resets to page 1 and starts refreshData.
 * A successful network request makes refreshData call itself with update false to parse the cached
 * response and hand rows to setData. Pull gestures reload page 1 or append the next page into the
 * shared data_list that the inner adapter reads. A public static handler lets other code trigger
 * setScoreValue, and a completed exchange reloads user info and rebuilds the view.
 */
package com.telvatia.doudian.act.ext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatia.doudian.DialogGetter;
import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyFragment;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.UserBean;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtScoreOutFragment extends MyFragment {

	/**
	 * Replaced each time a fragment attaches; a message whose what is 2424 runs setScoreValue, and
	 * any other code is ignored.
	 */
	public static Handler extOutHandler;
	/** -------------------------View-------------------------- */
	private View mainView;
	private LinearLayout ext_title_area;// 详细页头部栏目分配区
	private TextView ext_title_tip;// 详细页头部标题栏(标题文字)
	private TextView ext_title_btn;// 详细页头部按钮

	private LinearLayout ext_list_area;
	private LinearLayout ext_column_area;// 列表栏目分配
	private TextView ext_list_column1; // 列表栏目的第一个名词
	private TextView ext_list_column2;// 列表栏目的第二个名词
	private TextView ext_list_column3;// 列表栏目的第三个名词
	private PullToRefreshListView ext_list;// listView
	private ExtListAdapter extListAdapter;
	/** ------------------------数据区--------------------------- */
	private Context context;
	/**
	 * Shared with the adapter by reference, so rows added or cleared here appear after
	 * notifyDataSetChanged; each row maps JSON keys to string values.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	/**
	 * Page number sent with each detail request; set to 1 by initView and pull-down, raised by
	 * pull-up.
	 */
	private int page = 1;
	private String act = null;
	private String datatype = null;
	/**
	 * Set by scoreNumDialog; the nested exchange callback dismisses whatever dialog holds when it
	 * runs.
	 */
	Dialog dialog = null;

	public ExtScoreOutFragment()
	{
	}

	/**
	 * act and datatype must be set here before the view is created, because initData and
	 * refreshData call equals on them. datatype picks score_in or score_out rows.
	 */
	public ExtScoreOutFragment(Context context, String act, String type)
	{
		this.context = context;
		this.act = act;
		this.datatype = type;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = activity;
		extOutHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
					case 2424:
						setScoreValue();
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.act_ext_fragment, container, false);
		// ext_list is bound once here; initView, which can run many times, reuses this same list
		// widget.
		ext_list = (PullToRefreshListView) mainView.findViewById(R.id.ext_list);// list
		initView();// 初始化界面
		initData();// 初始化数据
		return mainView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops queued messages so none reaches setScoreValue after the views are torn down.
		extOutHandler.removeCallbacksAndMessages(null);
	}

	public void setScoreValue()
	{
		String user_id = "";
		// If reading the user id throws, the login screen opens and the request below still goes
		// out with user_id left empty.
		try {
			user_id = myApp.getUseInfoVo().getUserId();
		} catch (Exception e) {
			Intent intent = new Intent(context, UserLoginAct.class);
			intent.putExtra("select", "user");
			startActivity(intent);
		}
		// On success with res_code 1 the balance is shown and the view rebuilt; any other res_code
		// shows res_msg as a toast.
		myApp.getProtocol().requestUserInfoScore(context, true, user_id, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code)
			{
				if (isSucc) {
					JSONObject jsonObject = myApp.getProtocol().fetchUserInfoScore();
					if (jsonObject != null) {
						if (1 == jsonObject.optInt("res_code")) {
							String scoreBalance = jsonObject.optString("scoreBalance");
							// Once the reload started by initView succeeds, setData rewrites this
							// text from the stored user info.
							ext_title_tip.setText("\u53ef\u7528\u9017\u5206: " + scoreBalance);
							// initView() rebinds every view, builds a new adapter over the same
							// data_list, and calls refreshData again from page 1. Each score update
							// therefore also reloads the detail list.
							initView();
						} else {
							myApp.showToastInfo(jsonObject.optString("res_msg"));
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Rebinds every view from mainView so it can run again after a score update or exchange; each
	 * run installs a new adapter over the same data_list, starts a page-1 load and reattaches the
	 * refresh listener.
	 */
	public void initView()
	{
		ext_list_area = (LinearLayout) mainView.findViewById(R.id.ext_list_area);
		ext_title_area = (LinearLayout) mainView.findViewById(R.id.ext_title_area);// 详细页头部栏目分配区
		ext_title_tip = (TextView) mainView.findViewById(R.id.ext_title_tip);
		ext_title_btn = (TextView) mainView.findViewById(R.id.ext_title_btn);
		ext_column_area = (LinearLayout) mainView.findViewById(R.id.ext_column_area);
		ext_list_column1 = (TextView) mainView.findViewById(R.id.ext_list_column1);
		ext_list_column2 = (TextView) mainView.findViewById(R.id.ext_list_column2);
		ext_list_column3 = (TextView) mainView.findViewById(R.id.ext_list_column3);
		// BOTH enables pull-down for a reload and pull-up for the next page.
		ext_list.setMode(PullToRefreshBase.Mode.BOTH);
		extListAdapter = new ExtListAdapter(data_list, act, datatype);
		ext_list.setAdapter(extListAdapter);

		page = 1;
		refreshData(true, datatype);// 刷新逗分明细列表

		ext_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 下拉刷新
				data_list.clear();
				// Rows are emptied on screen before the request, so a failed reload leaves the
				// list empty.
				extListAdapter.notifyDataSetChanged();
				page = 1;
				refreshData(true, datatype);// 刷新逗分明细列表
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// page goes up before the request; a failed pull-up gives it back.
				page++;
				refreshData(true, datatype);// 刷新逗分明细列表
			}
		});
		// 逗分满1000时显示兑换按钮
		if (myApp.getUseInfoVo().getScore_cnt() >= 1000) {
			ext_title_btn.setVisibility(View.VISIBLE);
			ext_title_btn.setText("\u7acb\u5373\u5151\u6362");
			// The click first fetches scoreBalance, perScore and ygbCount through refreshScoreNum,
			// which then opens the dialog.
			ext_title_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					refreshScoreNum();
				}
			});
		} else {
			ext_title_btn.setVisibility(View.GONE);
		}

	}

	/**
	 * Header labels differ only between score_in and any other datatype; with an act other than
	 * ext_user_score the list and column areas stay hidden.
	 */
	public void initData()
	{
		ext_list_area.setVisibility(View.GONE);
		ext_column_area.setVisibility(View.GONE);
		ext_title_btn.setVisibility(View.GONE);
		ext_title_area.setVisibility(View.VISIBLE);

		if (act.equals("ext_user_score")) {
			// Keeps this fragment instance across configuration changes, so fields such as
			// data_list and page survive.
			setRetainInstance(true);

			if (datatype.equals("score_in")) {
				ext_list_area.setVisibility(View.VISIBLE);
				ext_column_area.setVisibility(View.VISIBLE);
				ext_list_column1.setText("\u83b7\u5f97\u65f6\u95f4");// 栏目
				ext_list_column2.setText("\u6e20\u9053\u6765\u6e90");// 栏目
				ext_list_column3.setText("\u83b7\u5f97\u9017\u5206");// 栏目
			} else {
				ext_list_area.setVisibility(View.VISIBLE);
				ext_column_area.setVisibility(View.VISIBLE);
				ext_list_column1.setText("\u6d88\u8d39\u65f6\u95f4");// 栏目
				ext_list_column2.setText("\u6d88\u8d39\u6e20\u9053");// 栏目
				ext_list_column3.setText("\u6d88\u8d39\u9017\u5206");// 栏目
			}
		}
	}

	/**
	 * Fetches the score summary and, on res_code 1, passes its three values to scoreNumDialog;
	 * another res_code shows res_msg instead.
	 */
	public void refreshScoreNum()
	{
		String user_id = "";
		try {
			user_id = myApp.getUseInfoVo().getUserId();
		} catch (Exception e) {
			Intent intent = new Intent(context, UserLoginAct.class);
			intent.putExtra("select", "user");
			startActivity(intent);
		}
		myApp.getProtocol().requestUserInfoScore(context, true, user_id, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code)
			{
				if (isSucc) {
					JSONObject jsonObject = myApp.getProtocol().fetchUserInfoScore();
					if (jsonObject != null) {
						if (1 == jsonObject.optInt("res_code")) {
							String scoreBalance = jsonObject.optString("scoreBalance");
							String perScore = jsonObject.optString("perScore");
							String ygbCount = jsonObject.optString("ygbCount");
							scoreNumDialog(scoreBalance, perScore, ygbCount);

						} else {
							myApp.showToastInfo(jsonObject.optString("res_msg"));
							return false;
						}
					}
				}
				return true;
			}
		});

	}

	/**
	 * The chosen amount is sent with requestExchangeScore; on success the user info is requested
	 * again with the refresh argument, parsed into a UserBean that replaces the stored one, and
	 * initView rebuilds the view so the 1000 check sees the new count.
	 */
	public void scoreNumDialog(String scoreBalance, String perScore, String ygbCount)
	{
		dialog = myApp.getDialogGetter().getExchangeScore(context, scoreBalance, perScore, ygbCount, new DialogGetter.OnExchangeListener() {

			@Override
			public void exchange(String exchangeNumber)
			{
				String user_id = "";
				try {
					user_id = myApp.getUseInfoVo().getUserId();
				} catch (Exception e) {
					Intent intent = new Intent(context, UserLoginAct.class);
					intent.putExtra("select", "user");
					startActivity(intent);
				}
				myApp.getProtocol().requestExchangeScore(context, true, exchangeNumber, user_id, new MyHttpCache.ResultListener() {
					@Override
					public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code)
					{
						if (isSucc) {
							myApp.getProtocol().requestUserInfoLogout(context, true, "refresh", null, null, new MyHttpCache.ResultListener() {
								@Override
								public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code)
								{
									if (isSucc) {
										JSONObject json = myApp.getProtocol().fetchUserInfoLogout();
										if (json != null) {
											Gson gson = new Gson();
											// Gson maps the whole response object onto UserBean;
											// fields absent from the JSON keep their defaults.
											UserBean useInfoVo = gson.fromJson(json.toString(), UserBean.class);// Bean
											myApp.setUseInfoVo(useInfoVo);
										}
										// Runs even when json is null, in which case the list
										// reloads with the previous user info.
										initView();
										dialog.dismiss();
									} else {
										return false;
									}
									return true;
								}
							});

						}
						return false;
					}
				});
			}


		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Works in two passes. With update true it shows the progress dialog and requests the current
	 * page; the callback ends any running pull gesture and, on success, calls back with update
	 * false. With update false it parses the cached fetchUserDetail response and passes the rows
	 * to setData. If nothing is cached, an update-false call makes a new request instead.
	 */
	public void refreshData(boolean update, String type)
	{
		if (!update && myApp.getProtocol().fetchUserDetail() != null) {
			try {
				JSONObject jsonObject = myApp.getProtocol().fetchUserDetail();
				if (jsonObject != null) {
					if (1 == jsonObject.optInt("res_code")) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// Reads the field datatype, not the type parameter; any other datatype
						// yields an empty list, which setData still applies.
						if (datatype.equals("score_in")) {
							JSONArray array = jsonObject.getJSONArray("score_in_array");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iter = json.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									// Every value is stored as its toString, so numbers become
									// text and nested objects become JSON text; the adapter's
									// String casts rely on this.
									String value = json.get(key).toString();
									map.put(key, value);
								}

								list.add(map);
							}
						} else if (datatype.equals("score_out")) {
							JSONArray array = jsonObject.getJSONArray("score_out_array");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iter = json.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = json.get(key).toString();
									map.put(key, value);
								}
								list.add(map);
							}
						}
						setData(list);
					} else {
						myApp.showToastInfo(jsonObject.optString("res_msg"));
					}
				}
			} catch (Exception e) {
				// A missing array key makes getJSONArray throw; the message is toasted and setData
				// is not called.
				e.printStackTrace();
				myApp.showToastInfo(e.getMessage());
			}
		} else {
			((MyActivity) context).showProgressDialog();
			String user_id = "";
			try {
				user_id = myApp.getUseInfoVo().getUserId();
			} catch (Exception e) {
				Intent intent = new Intent(context, UserLoginAct.class);
				intent.putExtra("select", "user");
				startActivity(intent);
			}
			myApp.getProtocol().requestUserDetail(context, true, type, user_id, "all", page, new MyHttpCache.ResultListener() {
				@Override
				public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code)
				{
					((MyActivity) context).hideProgressDialog();
					if (ext_list.isRefreshing()) {
						// A failed pull-up undoes its page increment: pulling from page 2 to 3 and
						// failing sets page back to 2, so the next pull-up asks for 3 again.
						if (!isSucc && ext_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							page--;
						}
						ext_list.onRefreshComplete();
					}
					if (isSucc) {
						// Reads the response just fetched from the protocol cache.
						refreshData(false, datatype);
					} else {
						return false;
					}

					return true;
				}
			});
		}
	}

	/**
	 * On page 1 the shared list is cleared first, so a reload replaces rows; later pages append,
	 * e.g. 20 rows from page 1 plus 20 from page 2 give 40.
	 */
	public void setData(List<Map<String, Object>> lists)
	{
		if (page == 1) {
			data_list.clear();
		}

		for (Map<String, Object> vo : lists) {
			data_list.add(vo);
		}
		ext_title_tip.setText("\u53ef\u7528\u9017\u5206: " + myApp.getUseInfoVo().getScore_cnt());
		extListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the fragment's data_list by reference and inflates rows with the fragment's context.
	 */
	private class ExtListAdapter extends BaseAdapter {
		private List<Map<String, Object>> datalist;
		private String act;
		private String type;
		/**
		 * Holds the holder of the row bound last; getView reassigns it on every call.
		 */
		private ViewHolder holder;

		public ExtListAdapter(List<Map<String, Object>> datalist, String act, String type)
		{
			this.datalist = datalist;
			this.act = act;
			this.type = type;
		}

		@Override
		public int getCount()
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse their tagged holder, so the view lookups run only once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.act_ext_listitem, null);
				holder.common_area = (LinearLayout) convertView.findViewById(R.id.common_area);
				holder.common_item_1 = (TextView) convertView.findViewById(R.id.common_item_1);// 第一个区
				holder.common_item_2 = (TextView) convertView.findViewById(R.id.common_item_2);// 第二个区
				holder.common_item_3 = (TextView) convertView.findViewById(R.id.common_item_3);// 第三个区
				holder.common_item_4 = (TextView) convertView.findViewById(R.id.common_item_4);// 第四个区
				holder.gift_area = (LinearLayout) convertView.findViewById(R.id.gift_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both areas are hidden, then the common area is shown with its fourth cell hidden,
			// leaving three cells to line up with the three header columns.
			holder.common_area.setVisibility(View.GONE);// 隐藏区块
			holder.gift_area.setVisibility(View.GONE);// 隐藏区块

			holder.common_area.setVisibility(View.VISIBLE);// 普通选项显示区
			holder.common_item_4.setVisibility(View.GONE);// 隐藏第四个区

			if (type.equals("score_in")) {
				// time must be a numeric string of milliseconds since the epoch; a non-numeric or
				// missing value makes Long.valueOf throw NumberFormatException. The date is
				// formatted in the device's default time zone.
				long time = Long.valueOf((String) datalist.get(position).get("time"));
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				holder.common_item_1.setText(sf.format(new Date(time)));
				holder.common_item_2.setText((String) datalist.get(position).get("type"));
				holder.common_item_3.setText((String) datalist.get(position).get("score"));
			} else {
				// Outgoing rows read the same keys, time, type and score, as incoming ones.
				long time = Long.valueOf((String) datalist.get(position).get("time"));
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				holder.common_item_1.setText(sf.format(new Date(time)));
				holder.common_item_2.setText((String) datalist.get(position).get("type"));
				holder.common_item_3.setText((String) datalist.get(position).get("score"));
			}
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout common_area;
			public TextView common_item_1;
			public TextView common_item_2;
			public TextView common_item_3;
			public TextView common_item_4;
			public LinearLayout gift_area;
		}
	}
}
