/*
 * Shows the logged-in user's commission records or gift packages in a pull-to-refresh list,
 * choosing which one from the act and datatype strings given to the three-argument constructor.
 * onCreateView inflates the layout and runs initView then initData, and onResume fetches page 1
 * again. refreshData maps datatype to a server action and calls requestUserDetail. On success its
 * callback calls refreshData again with update false, which reads fetchUserDetail, turns the
 * matching JSON array into maps of strings and hands them to setData. setData clears or appends to
 * data_list, which the inner adapter reads directly to draw commission columns or gift cards.
 */
package com.telvatia.doudian.act.ext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyFragment;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.telvatia.doudian.view.EmptyList_Layout;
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

public class ExtFragment extends MyFragment{
	private Context context;
	private ExtListAdapter extListAdapter;
	private View mainView;
	// Main List
	private PullToRefreshListView ext_list;
	private LinearLayout ext_list_area;
	// Title
	private LinearLayout ext_title_area;
	private TextView ext_title_tip;
	private TextView ext_title_btn;
	private TextView ext_title_btn2;
	// Column
	private LinearLayout ext_column_area;
	private TextView ext_list_column1;
	private TextView ext_list_column2;
	private TextView ext_list_column3;
	private TextView ext_list_column4;
	/**
	 * The adapter holds this same list object, so rows change by clearing or adding here and then
	 * calling notifyDataSetChanged. Assigning a new list would leave the adapter showing the old
	 * one.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String,Object>>();
	/**
	 * One-based page number sent with each request. Pull-up adds one before requesting, a failed
	 * pull-up takes it back, and setData clears the rows only when it is 1.
	 */
	private int page = 1;
	/**
	 * act picks the screen ("ext_user_commision" or "ext_user_gift") and datatype picks the
	 * sub-list. Both are set only by the three-argument constructor.
	 */
	private String act = null;
	private String datatype = null;
	Dialog dialog = null;

	public ExtFragment(){
	}

	// Constructor, Context
	public ExtFragment(Context context, String act, String datatype){
		this.context = context;
		this.act = act;
		this.datatype = datatype;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity replaces any context passed to the constructor. refreshData casts
		// this context to MyActivity to show and hide the progress dialog, so the host must be
		// one.
		this.context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		mainView = inflater.inflate(R.layout.act_ext_fragment, container, false);
		ext_list = (PullToRefreshListView) mainView.findViewById(R.id.ext_list);
		
		// Empty view shown when there is no gift
		EmptyList_Layout mEmpty_layout = new EmptyList_Layout(context);
		// Only gift mode gets an empty placeholder. It is added to the list's parent and
		// registered with setEmptyView, so the list shows it when the adapter has no rows. It
		// starts GONE.
		if(act.equals("ext_user_gift")){
			mEmpty_layout.setData(R.drawable.nodata_gift_log, new String[]{"亲，您还没有逗包呢","立即夺宝"}, myApp.getLike_goods_list(), null, null);
			mEmpty_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mEmpty_layout.setVisibility(View.GONE);
			((ViewGroup) ext_list.getParent()).addView(mEmpty_layout);
			ext_list.setEmptyView(mEmpty_layout);
		}
		
		// initView must run first: initData changes the visibility of views that initView looks up
		// from mainView.
		initView();
		initData();
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume builds a new adapter and listener over the same data_list, then requests
		// the first page again, which replaces the rows.
		initView();
		// Refresh Datas
		page = 1;
		// update true always goes to the server. The cached path is reached only through the
		// success callback.
		refreshData(true, datatype);
	}

	// Init View
	public void initView(){
		ext_list_area = (LinearLayout) mainView.findViewById(R.id.ext_list_area);
		ext_title_area = (LinearLayout) mainView.findViewById(R.id.ext_title_area);
		ext_title_tip = (TextView) mainView.findViewById(R.id.ext_title_tip);
		ext_title_btn = (TextView) mainView.findViewById(R.id.ext_title_btn);
		ext_title_btn2 = (TextView) mainView.findViewById(R.id.ext_title_btn2);
		// Column
		ext_column_area = (LinearLayout) mainView.findViewById(R.id.ext_column_area);
		ext_list_column1 = (TextView) mainView.findViewById(R.id.ext_list_column1);
		ext_list_column2 = (TextView) mainView.findViewById(R.id.ext_list_column2);
		ext_list_column3 = (TextView) mainView.findViewById(R.id.ext_list_column3);
		ext_list_column4 = (TextView) mainView.findViewById(R.id.ext_list_column4);
		
		// BOTH allows pull-down (reload) and pull-up (next page) on the same list.
		ext_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter keeps the act and datatype from creation and the shared data_list reference.
		extListAdapter = new ExtListAdapter(data_list,act,datatype);
		ext_list.setAdapter(extListAdapter);
		
		// Pull down reloads the first page, pull up loads the next page
		ext_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request empties the list at once. setData clears it again
				// when page 1 arrives.
				data_list.clear();
				extListAdapter.notifyDataSetChanged();
				page = 1;
				// Refresh
				refreshData(true, datatype);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				refreshData(true, datatype);
			}
		});
		
	}
	
	// Init Datas
	public void initData(){
		// All three areas are hidden first and then shown per mode, so an unmatched act leaves the
		// screen empty.
		ext_list_area.setVisibility(View.GONE);
		ext_title_area.setVisibility(View.GONE);
		ext_column_area.setVisibility(View.GONE);
		
		// Title,Column,Tip
		if(act.equals("ext_user_commision")){
			this.setRetainInstance(true);
			ext_title_btn.setVisibility(View.GONE);
			// Only the incoming-commission list uses a fourth column. The final else takes every
			// other commission datatype, not just transfers.
			if(datatype.equals("commision_amount_in")){
				ext_list_area.setVisibility(View.VISIBLE);
				ext_column_area.setVisibility(View.VISIBLE);
				ext_list_column4.setVisibility(View.VISIBLE);
				ext_title_btn2.setVisibility(View.VISIBLE);
				ext_list_column1.setText("获得时间");
				ext_list_column2.setText("被邀请人");
				ext_list_column3.setText("逗点金额");
				ext_list_column4.setText("获得佣金");
			}else if(datatype.equals("commision_out_withdraw")){
				ext_list_area.setVisibility(View.VISIBLE);
				ext_column_area.setVisibility(View.VISIBLE);
				ext_title_btn.setVisibility(View.GONE);
				ext_list_column1.setText("提现时间");
				ext_list_column2.setText("提现金额");
				ext_list_column3.setText("提现状态");
			}else{  // commision_out_transfer
				ext_list_area.setVisibility(View.VISIBLE);
				ext_column_area.setVisibility(View.VISIBLE);
				ext_title_btn.setVisibility(View.GONE);
				ext_list_column1.setText("转账时间");
				ext_list_column2.setText("转账佣金");
				ext_list_column3.setText("转账状态");
			}
		}else if(act.equals("ext_user_gift")){  // 我的逗包
			// Gift mode shows only the list. The title and column header stay hidden from the
			// start of initData.
			this.setRetainInstance(true);
			ext_title_btn.setVisibility(View.GONE);
			ext_list_area.setVisibility(View.VISIBLE);
		}
	}

	// Refresh Datas
	// datatype：category  update：是否重新请求数据
	public void refreshData(boolean update,final String datatype){
		// This local act hides the field and names the server action. For example, "ready" and
		// "over" become "gift", the three commission types become "commision_all", and anything
		// else is sent unchanged.
		String act = "";
		if(datatype.equals("invite_friends")){  // 我的好友
			// Friends lists are not loaded here: no request is made and the rows stay as they are.
			return;
		}else if(datatype.equals("commision_amount_in") || 
				datatype.equals("commision_out_withdraw") || 
				datatype.equals("commision_out_transfer")){  // 佣金
			act = "commision_all";
		}else if(datatype.equals("ready") || datatype.equals("over")){  // 未使用 已使用
			act = "gift";
		}else{
			act = datatype;
		}
		
		// update false comes only from the success callback. It parses the stored detail response
		// instead of requesting again.
		if(!update && myApp.getProtocol().fetchUserDetail()!=null){  // 无需重新请求 && 缓存数据不为null，从缓存中获取数据
			try{
				JSONObject jobj = myApp.getProtocol().fetchUserDetail();
				if(jobj!=null){
					// optInt gives 0 for a missing code. So anything but 1, including no code at
					// all, shows res_msg and leaves the rows untouched.
					int res_code = jobj.optInt("res_code");
					if(1 != res_code){  // 返回错误
						String res_msg = jobj.optString("res_msg");
						myApp.showToastInfo(res_msg);
					}else{ // 返回数据正常
						// Each branch below flattens one array of objects into maps. Every value
						// is stored as toString(), so a number 5 becomes "5" and a nested object
						// becomes its JSON text. This is why the adapter can cast every field to
						// String.
						List<Map<String, Object>> lists=new ArrayList<Map<String,Object>>();
						if(datatype.equals("commision_amount_in")){
							JSONArray commision_in_array = jobj.getJSONArray("commision_in_array");
							for (int i = 0; i < commision_in_array.length(); i++) {
								JSONObject commision_in = commision_in_array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iterator =  commision_in.keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
									String value = commision_in.get(key).toString();
									map.put(key, value);
								}
								lists.add(map);
							}
						}else if(datatype.equals("commision_out_withdraw")){
							JSONArray commision_out_withdraw_array = jobj.getJSONArray("commision_out_withdraw_array");
							for (int i = 0; i < commision_out_withdraw_array.length(); i++) {
								JSONObject commision_out_withdraw = commision_out_withdraw_array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iterator =  commision_out_withdraw.keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
									String value = commision_out_withdraw.get(key).toString();
									map.put(key, value);
								}
								lists.add(map);
							}
						}else if(datatype.equals("commision_out_transfer")){
							JSONArray commision_out_transfer_array = jobj.getJSONArray("commision_out_transfer_array");
							for (int i = 0; i < commision_out_transfer_array.length(); i++) {
								JSONObject commision_out_transfer = commision_out_transfer_array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iterator =  commision_out_transfer.keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
									String value = commision_out_transfer.get(key).toString();
									map.put(key, value);
								}
								lists.add(map);
							}
						}else if(datatype.equals("ready")){
							JSONArray gift_ready_array = jobj.getJSONArray("gift_ready_array");
							for (int i = 0; i < gift_ready_array.length(); i++) {
								JSONObject gift_ready = gift_ready_array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iterator =  gift_ready.keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
									String value = gift_ready.get(key).toString();
									map.put(key, value);
								}
								lists.add(map);
							}
						}else if(datatype.equals("over")){
							JSONArray gift_over_array = jobj.getJSONArray("gift_over_array");
							for (int i = 0; i < gift_over_array.length(); i++) {
								JSONObject gift_over = gift_over_array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<?> iterator =  gift_over.keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
									String value = gift_over.get(key).toString();
									map.put(key, value);
								}
								lists.add(map);
							}
						}
						// Set Data
						setData(lists);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				myApp.showToastInfo(e.getMessage());
			}
			
		}else{  // 需要重新请求或缓存数据为null，向服务器请求
			// user_id
			String user_id = "";
			try{
				// If reading the user id throws, the login screen is opened and nothing is requested.
				user_id = myApp.getUseInfoVo().getUserId();
			}catch(Exception e){
				// 未登录，转到用户登录
				Intent intent = new Intent(context, UserLoginAct.class);
				intent.putExtra("select", "user");
				startActivity(intent);
				return;
			}
			// showProgressDialog
			((MyActivity) context).showProgressDialog();
			// The request sends the mapped action, the user id, the fixed scope "all" and the
			// current page. The listener below handles the result.
			myApp.getProtocol().requestUserDetail(this.context, true, act, user_id, "all", page, new MyHttpCache.ResultListener() {
				@Override
				public boolean OnResult(boolean isSucc,ResultListenerCodeEnum code) {
					boolean ret = false;
					// hideProgressDialog
					((MyActivity) context).hideProgressDialog();
					// The progress dialog and the refresh indicator end for every result; a failed
					// pull-up gives its page back. The cache parse happens only on success.
					if(ext_list.isRefreshing()){
						// Only a failed pull-up gives its page back. For example, if page 3 fails,
						// page returns to 2, so the next pull-up asks for 3 again. A failed
						// pull-down keeps page at 1.
						if(!isSucc && ext_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
							page = page - 1;
						}
						ext_list.onRefreshComplete();
					}
					if(isSucc){
						ret = true;
						// Re-entering with update false parses the fresh response. page is
						// unchanged, so page 1 replaces the rows and later pages append.
						refreshData(false,datatype);
					}
					// Returns true only when the request succeeded.
					return ret;
				}
			});
			
		}
	}
	
	// setData
	public void setData(List<Map<String, Object>> lists){
		// Page 1 replaces the rows and any later page appends to them. An empty later page adds
		// nothing and leaves the existing rows.
		if(page==1){
			data_list.clear();
		}
		for(Map<String, Object> vo : lists){
			data_list.add(vo);
		}
		// notifyDataSetChanged
		extListAdapter.notifyDataSetChanged();
	}


	// ExtListAdapter
	private class ExtListAdapter extends BaseAdapter{
		/**
		 * The same object as the fragment's data_list. getCount and getItem read it live.
		 */
		private List<Map<String, Object>> datalist;
		private String act;
		private String type;
		public ExtListAdapter(List<Map<String, Object>> datalist,String act,String type){
			this.datalist = datalist;
			this.act = act;
			this.type = type;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids shift whenever rows are cleared or inserted.
			return position;
		}

		// ViewHolder
		public class ViewHolder{
			public LinearLayout gift_background_lay;
			public LinearLayout common_area;  // 佣金
			public TextView common_item_1;
			public TextView common_item_2;
			public TextView common_item_3;
			public TextView common_item_4;
			public LinearLayout gift_area;  // 逗包
			public TextView gift_value;
			public TextView gift_name;
			public TextView gift_money;
			public TextView gift_time_begin;  // 生效日期
			public TextView gift_time_end;  // 截止时间
			public TextView gift_desc;  // 使用说明
			public LinearLayout gift_btn_area;
			public Button gift_button;
			public TextView used_gift;

		}
		/**
		 * A single field that each getView call overwrites. It refers to the current row only
		 * until the next call.
		 */
		private ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the item layout once and store the looked-up views in the tag.
			// Recycled rows reuse them through getTag.
			if(convertView==null){
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.act_ext_listitem, null);
				holder.gift_background_lay = (LinearLayout) convertView.findViewById(R.id.gift_background_lay);
				// common_area
				holder.common_area = (LinearLayout) convertView.findViewById(R.id.common_area);
				holder.common_item_1 = (TextView) convertView.findViewById(R.id.common_item_1);
				holder.common_item_2 = (TextView) convertView.findViewById(R.id.common_item_2);
				holder.common_item_3 = (TextView) convertView.findViewById(R.id.common_item_3);
				holder.common_item_4 = (TextView) convertView.findViewById(R.id.common_item_4);
				// gift_area
				holder.gift_area = (LinearLayout) convertView.findViewById(R.id.gift_area);
				holder.gift_value = (TextView) convertView.findViewById(R.id.gift_value);
				holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
				holder.gift_money = (TextView) convertView.findViewById(R.id.gift_money);
				holder.gift_time_begin = (TextView) convertView.findViewById(R.id.gift_time_begin);
				holder.gift_time_end = (TextView) convertView.findViewById(R.id.gift_time_end);
				holder.gift_desc = (TextView) convertView.findViewById(R.id.gift_desc);
				// gift_btn_area
				holder.gift_btn_area = (LinearLayout) convertView.findViewById(R.id.gift_btn_area);
				holder.gift_button = (Button) convertView.findViewById(R.id.gift_button);
				holder.used_gift = (TextView) convertView.findViewById(R.id.used_gift);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// setData
			holder.common_area.setVisibility(View.GONE);
			holder.gift_area.setVisibility(View.GONE);
			if(act.equals("ext_user_gift")){
				
				String limitMoney = (String) datalist.get(position).get("limitMoney");
				// limitMoney "1" gives a yellow background with red value text, and any other
				// number gives red with yellow. A missing or non-numeric value makes
				// Integer.valueOf throw.
				if(Integer.valueOf(limitMoney)==1){
					holder.gift_background_lay.setBackgroundResource(R.drawable.gift_background_yellow);
					holder.gift_value.setTextColor(getResources().getColor(R.color.gift_red));
				}else{
					holder.gift_background_lay.setBackgroundResource(R.drawable.gift_background_red);
					holder.gift_value.setTextColor(getResources().getColor(R.color.gift_yellow));
				}
				
				holder.gift_area.setVisibility(View.VISIBLE);
				// "ready" gifts get a button that leads to the goods screen. "over" gifts hide the
				// button and show a usage label instead.
				if(type.equals("ready")){
					holder.gift_value.setText((String) datalist.get(position).get("amount"));
					holder.gift_name.setText((String) datalist.get(position).get("title"));
					holder.gift_money.setText(Html.fromHtml("金额：" + "<font color=\"#e50044\">"+datalist.get(position).get("balance")+"</font>"+"逗点"));
					// The Date constructor reads the value as milliseconds since the epoch. It is
					// printed in yyyy-MM-dd HH:mm:ss form with the device's default time zone.
					long time_begin = Long.valueOf((String) datalist.get(position).get("time_begin"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.gift_time_begin.setText("生效日期："+sdf.format(new Date(time_begin)));
					// A time_end of "0" is shown as never expiring, and any other value is
					// formatted as a date.
					if(Long.parseLong((String) datalist.get(position).get("time_end"))==0){
						holder.gift_time_end.setText("截止日期：永久有效");
					}else{
						long time_end = Long.valueOf((String) datalist.get(position).get("time_end"));
						holder.gift_time_end.setText("截止日期："+sdf.format(new Date(time_end)));
					}
					holder.gift_desc.setText("使用说明："+datalist.get(position).get("desc"));
					// setOnClickListener
					holder.gift_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, MainAct.class);
							intent.putExtra("fragment", "goods");
							// SINGLE_TOP with CLEAR_TOP reuses an existing MainAct on the back
							// stack and removes the activities above it. The "fragment" extra asks
							// it for the goods page.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				}else if(type.equals("over")){
					holder.gift_value.setText((String) datalist.get(position).get("amount"));
					holder.gift_name.setText((String) datalist.get(position).get("title"));
					holder.gift_money.setText(Html.fromHtml("金额："+"<font color=\"#e50044\">"+datalist.get(position).get("balance")+"逗点</font>"));
					long time_begin = Long.valueOf((String) datalist.get(position).get("time_begin"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.gift_time_begin.setText("生效日期："+sdf.format(new Date(time_begin)));
					if(Long.parseLong((String) datalist.get(position).get("time_end"))==0){
						holder.gift_time_end.setText("截止日期：永久有效");
					}else{
						long time_end = Long.valueOf((String) datalist.get(position).get("time_end"));
						holder.gift_time_end.setText("截止日期："+sdf.format(new Date(time_end)));
					}
					holder.gift_desc.setText("使用说明："+datalist.get(position).get("desc"));
					holder.gift_btn_area.setVisibility(View.VISIBLE);
					holder.gift_button.setVisibility(View.GONE);
					holder.used_gift.setVisibility(View.VISIBLE);
					// A null or empty usageState and "G" both show the expired label, and "Y"
					// shows used. Any other value leaves the label's text and color as the layout
					// or a recycled row had them.
					String state = (String) datalist.get(position).get("usageState");
					if(state==null || state.equals("")){
						holder.used_gift.setTextColor(getResources().getColor(R.color.app_color));
						holder.used_gift.setText("已过期");
					}else{
						if(state.equals("Y")){
							holder.used_gift.setTextColor(getResources().getColor(R.color.app_color));
							holder.used_gift.setText("已使用");
						}else if(state.equals("G")){
							holder.used_gift.setTextColor(getResources().getColor(R.color.app_color));
							holder.used_gift.setText("已过期");
						}
					}
				}
			}else if(act.equals("ext_user_commision")){
				holder.common_area.setVisibility(View.VISIBLE);
				// Column four is shown first and hidden again for withdraw and transfer rows, so a
				// recycled row never keeps the wrong state.
				holder.common_item_4.setVisibility(View.VISIBLE);
				if(type.equals("commision_amount_in")){  // 获得佣金
					// As with gifts, the time string is read as epoch milliseconds before
					// formatting.
					long time = Long.valueOf((String) datalist.get(position).get("time"));
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.common_item_1.setText(sdf.format(new Date(time)));
					holder.common_item_2.setText((String) datalist.get(position).get("name"));
					holder.common_item_3.setText((String) datalist.get(position).get("money"));
					holder.common_item_4.setText((String) datalist.get(position).get("commision"));
				}else if(type.equals("commision_out_withdraw")){  // 申请提现
					long time = Long.valueOf((String) datalist.get(position).get("time"));
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.common_item_1.setText(sdf.format(new Date(time)));
					holder.common_item_2.setText((String) datalist.get(position).get("money"));
					holder.common_item_3.setText((String) datalist.get(position).get("status"));
					holder.common_item_4.setVisibility(View.GONE);
				}else{  // 转账 commision_out_transfer
					long time = Long.valueOf((String) datalist.get(position).get("time"));
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.common_item_1.setText(sdf.format(new Date(time)));
					holder.common_item_2.setText((String) datalist.get(position).get("money"));
					holder.common_item_3.setText((String) datalist.get(position).get("status"));
					holder.common_item_4.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}
	
}
