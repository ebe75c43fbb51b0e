/*
 * Hosts a two-tab pager whose pages and titles depend on the "act" extra: gift bag, score, or
 * friend invitations. The inner Executor builds the fragments and also supplies tab text,
 * indicator colour and tab-change callbacks to the SlidingTabLayoutColor. Fragments receive
 * ExtAct.this as ExtActInterface to read act and the user id. Other code can post message 2436 to
 * the static myHandler to jump back to the first tab.
 */
package com.telvatia.doudian.act.ext;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.R;
import com.manas.viewpageraddons.view.SlidingTabLayoutColor;

import java.util.ArrayList;

//推广
public class ExtAct extends MyActivity implements ExtActInterface{
	private SlidingTabLayoutColor slidingTabsLayout;
	private ViewPager pager;
	/**
	 * Taken from the intent extras in onCreate and read through getAct by the pages.
	 */
	private String act = null;
	private String current_user_id=null;
	/**
	 * Static so other classes can post to it; each onCreate replaces it with a handler bound to
	 * the newest instance.
	 */
	public static Handler myHandler;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		// The saved state is not handed on: the tab pages take act and datatype in their
		// constructors and cannot be rebuilt from it, so the Executor below makes them afresh.
		super.onCreate(null);
		setContentView(R.layout.act_ext); 
		//消息处理
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Switches to the first page through the interface method.
				case 2436:
					onTabSelected(0);
					break;
				}
			}
		};
		// The intent must carry extras, and act must be one of the three names below for the pager
		// to get any pages.
		Bundle bundle = getIntent().getExtras();
		act = bundle.getString("act");
		current_user_id= bundle.getString("current_user_id");
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none reach this activity after it is destroyed; the static
		// field still points at the handler.
		myHandler.removeCallbacksAndMessages(null);
	}
	
	private void initView(){
		//actionbar
		Button head_left_but = (Button)findViewById(R.id.actionbar_btn_left);
		head_left_but.setBackgroundResource(R.drawable.actionbar_btn_left);
		head_left_but.setVisibility(View.VISIBLE);
		head_left_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_barname = (TextView)findViewById(R.id.actionbar_tv_name);

		//tabs+pager
		pager = (ViewPager)findViewById(R.id.pager);
		// Clears any page views the pager already holds before a new adapter is set.
		pager.removeAllViews();
		Executor pagerAdapter = new Executor(getSupportFragmentManager(), pager, act);
		pager.setAdapter(pagerAdapter);
		
		slidingTabsLayout = (SlidingTabLayoutColor) findViewById(R.id.slidingTabLayoutColor);
		// The same adapter supplies tab style and receives tab changes, so tab order matches page
		// order.
		slidingTabsLayout.setTabStyleProvider(pagerAdapter);
		slidingTabsLayout.setTabChangeListener(pagerAdapter);
		
		if(act.equals("ext_user_gift")) {
			// One page kept on each side means both pages stay alive while switching.
			pager.setOffscreenPageLimit(1);
			tv_barname.setText("我的逗包");
		} else if(act.equals("ext_user_score")) {
			pager.setOffscreenPageLimit(1);
			tv_barname.setText("我的逗分");
		} else if(act.equals("ext_invite_friends")) {
				pager.setOffscreenPageLimit(1);
				tv_barname.setText("邀请好友");
		}
	}

	@Override
	public String getAct() {
		return act;
	}

	public String getCurrentUserId() {
		return current_user_id;
	}

	/**
	 * Adapter holding a fixed list of two fragments and their titles, both in tab order.
	 */
	class Executor extends FragmentPagerAdapter implements SlidingTabLayoutColor.TabStyleProvider, SlidingTabLayoutColor.TabChangeListener {
		private String[] titles = null;
		private ArrayList<Fragment> fragments;
		private ViewPager pagerExecutor;

		public Executor(FragmentManager fm, ViewPager pager, String actName) {
			super(fm);
			pagerExecutor = pager;
			fragments = new ArrayList<Fragment>();
			// An act not listed here leaves the list empty and titles null.
			if(actName.equals("ext_user_gift")) {
				titles = new String[]{"可使用","已使用/过期"};
				fragments.add(new ExtFragment(ExtAct.this, actName, "ready"));
				fragments.add(new ExtFragment(ExtAct.this, actName, "over"));
			} else if(actName.equals("ext_user_score")) {
				titles = new String[]{"逗分来源","逗分消费"};
				fragments.add(new ExtScoreInFragment(ExtAct.this, actName, "score_in"));
				fragments.add(new ExtScoreOutFragment(ExtAct.this, actName, "score_out"));
			} else if(actName.equals("ext_invite_friends")) {
				titles = new String[]{"邀请好友","邀请结果"};
				fragments.add(new ExtInviteFragment(ExtAct.this, actName, "invite_friends"));
				fragments.add(new ExtInviteFragment(ExtAct.this, actName, "invite_result"));
			}
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the instance built in the constructor, so each position always maps to the
			// same fragment object.
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public View getTabView(int pos) {
			// No custom tab view or tab image is provided.
			return null;
		}
		@Override
		public int getTabImage(int pos) {
			return 0;
		}
		@Override
		public CharSequence getTabText(int pos) {
			return titles[pos];
		}
		@Override
		public ViewPager getViewPager() {
			return pagerExecutor;
		}
		@Override
		public int getTabIndicatorColor(int pos) {
			// Every tab uses the same indicator colour.
			return Color.parseColor("#e50044");
		}
		@Override
		public void onTabSelected(LinearLayout viewGroup, int pos) {
			// Only the score screen reacts, sending 2424 to the static handler of the selected
			// page's fragment class; those handlers must already be set when a tab is chosen.
			if (act.equals("ext_user_score")) {
				if (pos == 0) {
					//逗分来源列表
					ExtScoreInFragment.extInHandler.sendEmptyMessage(2424);
				} else {
					//逗分消费列表
					ExtScoreOutFragment.extOutHandler.sendEmptyMessage(2424);
				}
			}
		}
	}

	@Override
	public void onTabSelected(int position) {
		pager.setCurrentItem(position);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onResume() {
		super.onResume();
	}
}
