/*
 * Shows one of two invite screens, chosen by datatype from the constructor. For "invite_friends"
 * it shows only a title tip with the user's invite code; for any other value it shows a
 * pull-to-refresh list of invite results. onCreateView sets up the layout for the chosen mode.
 * onResume sends users who are not logged in to UserLoginAct, and otherwise fills the tip or loads
 * page 1. refreshData requests one page of user detail, and the adapter renders the collected
 * rows. page and data_list are shared by the pull listeners, refreshData and the adapter.
 */
package com.telvatia.doudian.act.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyFragment;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.telvatia.doudian.view.EmptyList_Layout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友 (datatype "invite_friends"): the signed-in user's invite code ("DD" + phone, as
 * UserRegisterAct sends it). 邀请结果 (datatype "invite_result"): the friends who registered with
 * it, paged by pull down/up.
 */
public class ExtInviteFragment extends MyFragment{
	private Context context;
	private View mainView;
	private PullToRefreshListView ext_list;
	private TextView ext_title_tip;
	private List<JSONObject> data_list = new ArrayList<JSONObject>();
	private BaseAdapter extListAdapter;
	/**
	 * 1-based page of the last requested load; pull-down resets it to 1 and pull-up advances it.
	 */
	private int page = 1;
	private String datatype = null;

	public ExtInviteFragment(){
	}

	// Constructor, Context
	public ExtInviteFragment(Context context, String act, String datatype){
		// datatype picks the mode and is later sent as act to requestUserDetail.
		this.context = context;
		this.datatype = datatype;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any constructor context with the attached activity, which refreshData casts to
		// MyActivity.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.act_ext_fragment, container, false);
		ext_list = (PullToRefreshListView) mainView.findViewById(R.id.ext_list);
		ext_title_tip = (TextView) mainView.findViewById(R.id.ext_title_tip);
		mainView.findViewById(R.id.ext_title_btn).setVisibility(View.GONE);
		mainView.findViewById(R.id.ext_title_btn2).setVisibility(View.GONE);
		// The invite-code mode returns before the list, adapter and refresh listener are set up,
		// so refreshData is not reached in that mode.
		if(datatype.equals("invite_friends")){  // 我的邀请码
			mainView.findViewById(R.id.ext_column_area).setVisibility(View.GONE);
			mainView.findViewById(R.id.ext_list_area).setVisibility(View.GONE);
			return mainView;
		}
		// 邀请结果: 邀请时间, 被邀请人
		mainView.findViewById(R.id.ext_title_area).setVisibility(View.GONE);
		((TextView) mainView.findViewById(R.id.ext_list_column1)).setText("邀请时间");
		((TextView) mainView.findViewById(R.id.ext_list_column2)).setText("被邀请人");
		mainView.findViewById(R.id.ext_list_column3).setVisibility(View.GONE);
		EmptyList_Layout mEmpty_layout = new EmptyList_Layout(context);
		mEmpty_layout.setData(0, new String[]{"亲，您还没有邀请到好友呢"}, null, null, null);
		mEmpty_layout.setVisibility(View.GONE);
		// The empty view starts hidden; the list shows it only when the adapter has no rows.
		ext_list.setEmptyView(mEmpty_layout);

		ext_list.setMode(PullToRefreshBase.Mode.BOTH);
		extListAdapter = new InviteListAdapter();
		ext_list.setAdapter(extListAdapter);
		// Pull down reloads the first page, pull up loads the next page
		ext_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				refreshData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				refreshData();
			}
		});
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a logged-in user the login screen opens, but the fragment is not finished, so
		// onResume checks again on return.
		if(myApp.getUseInfoVo()==null){
			// 未登录，转到用户登录
			Intent intent = new Intent(context, UserLoginAct.class);
			intent.putExtra("select", "user");
			startActivity(intent);
		}else if(datatype.equals("invite_friends")){
			ext_title_tip.setText("我的邀请码：DD" + myApp.getUseInfoVo().getPhone() + "\n好友注册时填写此邀请码即可");
		}else{
			page = 1;
			refreshData();
		}
	}

	// 邀请结果 (requestUserDetail act "invite_result")
	public void refreshData(){
		((MyActivity) context).showProgressDialog();
		// The host activity must be a MyActivity, because the progress dialog is reached through
		// that cast before the request and inside the callback.
		myApp.getProtocol().requestUserDetail(context, true, datatype, myApp.getUseInfoVo().getUserId(), "all", page, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc,ResultListenerCodeEnum code) {
				((MyActivity) context).hideProgressDialog();
				// isRefreshing is true only for pull-triggered loads; loads started from onResume
				// skip the page rollback.
				if(ext_list.isRefreshing()){
					// 上拉加载失败时退回页码
					if(!isSucc && ext_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
						// A failed pull-up undoes its page increment, e.g. page 3 falls back to 2,
						// so the next pull-up asks for 3 again.
						page = page - 1;
					}
					ext_list.onRefreshComplete();
				}
				if(!isSucc){
					return false;
				}
				try{
					// Reads the response cached for USER_DETAIL; a missing array or an empty cache
					// ends in the catch, which toasts the exception message.
					JSONArray invite_result_array = myApp.getProtocol().fetchUserDetail().getJSONArray("invite_result_array");
					// Page 1 replaces the rows and later pages append to them.
					if(page==1){
						data_list.clear();
					}
					for (int i = 0; i < invite_result_array.length(); i++) {
						data_list.add(invite_result_array.getJSONObject(i));
					}
					extListAdapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
					myApp.showToastInfo(e.getMessage());
				}
				// Returns true even when parsing failed, since the error has already been reported
				// by toast.
				return true;
			}
		});
	}

	// One row: 邀请时间, 被邀请人
	private class InviteListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data_list.size();
		}
		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Cells this two-column row does not use are hidden once, at inflation; recycled
				// views keep that state.
				convertView = inflater.inflate(R.layout.act_ext_listitem, null);
				convertView.findViewById(R.id.gift_area).setVisibility(View.GONE);
				convertView.findViewById(R.id.common_item_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.common_item_4).setVisibility(View.GONE);
			}
			// time is read as epoch milliseconds. optLong gives 0 when time is missing, and
			// optString gives an empty string when phone is missing.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			((TextView) convertView.findViewById(R.id.common_item_1)).setText(sdf.format(new Date(data_list.get(position).optLong("time"))));
			((TextView) convertView.findViewById(R.id.common_item_2)).setText(data_list.get(position).optString("phone"));
			return convertView;
		}
	}
}
