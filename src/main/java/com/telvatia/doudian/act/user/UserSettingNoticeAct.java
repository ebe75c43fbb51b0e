/*
 * Shows the latest announcements as a list in which tapping a row reveals its body text. On
 * create, requestNotice sends the request, re-enters itself to parse the cached JSON into
 * NoticeBean objects, and passes them to setData. setData fills the shared list that NoticeAdapter
 * draws from. The open row is tracked by oldPostion, which the click listener changes, the parser
 * copies into each bean's expand flag, and getView uses to decide what to show.
 */
package com.telvatia.doudian.act.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyHttpCache.ResultListener;
import com.telvatia.doudian.R;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingNoticeAct extends MyActivity {
	private ListView listView;
	private NoticeAdapter adapter;
	/**
	 * Nothing here changes it from 1, so setData always clears the list before adding.
	 */
	private int page = 1;
	private Context context = this;
	ArrayList<NoticeBean> list = new ArrayList<NoticeBean>();

	private LayoutInflater inflater = null;
	// 默认收缩显示
	private boolean isShow = false;
	/**
	 * Index of the expanded row, or -1 when none is open. It starts at 0, so the first row is
	 * drawn expanded on load.
	 */
	private int oldPostion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_setting_notice);
		initBarView();
		initView();
		requestNotice(true);
	}

	/** 初始化 标题栏 */
	public void initBarView() {
		TextView tv_title = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_title.setText("最新公告");

		Button btn_left = (Button) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundResource(R.drawable.actionbar_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 初始化 内容视图 */
	public void initView() {
		listView = (ListView) findViewById(R.id.notice_list);
		inflater = LayoutInflater.from(this);

		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the open row 2 sets oldPostion to -1 and its expand flag to false, which
				// collapses it. Tapping row 2 again takes the else branch and reopens it. Tapping
				// row 5 while row 2 is open moves oldPostion to 5. Row 2 then closes on screen,
				// because getView checks only oldPostion, but its expand flag stays true.
				if (oldPostion == position) {
					isShow = true;
					if (list.get(position).expand) {
						oldPostion = -1;
					}
					list.get(position).expand = !list.get(position).expand;

				} else {
					isShow = false;
					oldPostion = position;
					list.get(position).expand = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Works in two passes like the login flow. With isShowPgDlg true, or when nothing is cached,
	 * it requests the notices, and on success the callback calls this method with false to parse
	 * fetchNewNotice().
	 */
	private void requestNotice(boolean isShowPgDlg) {
		if (isShowPgDlg || myApp.getProtocol().fetchNewNotice() == null) {
			showProgressDialog();
			myApp.getProtocol().requestNewNotice(context, true, new ResultListener() {
				@Override
				public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
					hideProgressDialog();
					if (isSucc) {
						requestNotice(false);
						return true;
					}
					return false;
				}
			});
		} else {
			JSONObject json = myApp.getProtocol().fetchNewNotice();
			if (json == null) {
				return;
			}
			int res_code = json.optInt("res_code");
			if (1 != res_code) {
				myApp.showToastInfo(json.optString("res_msg"));
			} else {
				try {
					// A missing notice_array, or a missing or non-integer id, throws
					// JSONException. That exception is only logged, and the list is left as it
					// was. A missing title or content becomes "", and a missing publishTime
					// becomes 0.
					JSONArray arr = json.getJSONArray("notice_array");
					List<NoticeBean> li = new ArrayList<NoticeBean>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = (JSONObject) arr.get(i);

						int id = object.getInt("id");
						String title = object.optString("title");
						String content = object.optString("content");
						long publishTime = object.optLong("publishTime");

						NoticeBean vo = new NoticeBean();
						vo.setPublishTime(publishTime);
						vo.setId(id);
						vo.setContent(content);
						vo.setTitle(title);
						// 展开着的那一行，展开标记也为 true
						vo.expand = i == oldPostion;
						li.add(vo);
					}
					setData(li);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 填充数据 */
	private void setData(List<NoticeBean> noticeVos) {
		// The "no data" toast appears only when both the new batch and the current list are empty.
		if (noticeVos.size() == 0 && list.size() == 0) {
			myApp.showToastInfo(getString(R.string.no_data));
		}

		if (page == 1) {
			list.clear();
		}
		for (NoticeBean vo : noticeVos) {
			list.add(vo);
		}
		adapter.notifyDataSetChanged();

	}

	private class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.act_user_setting_notice_listitem, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.notice_tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.notice_tv_time);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.notice_tv_desc);
				holder.image = (ImageView) convertView.findViewById(R.id.notice_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Whether a row is open comes only from oldPostion, not from the bean's expand flag.
			if (oldPostion == position) {
				holder.tv_desc.setVisibility(View.VISIBLE);
				holder.image.setBackgroundResource(R.drawable.icon_up);
				isShow = false;
			} else {
				holder.tv_desc.setVisibility(View.GONE);
				holder.image.setBackgroundResource(R.drawable.icon_down);
			}

			if (list.size() > 0) {
				long time = list.get(position).getPublishTime();
				// publishTime is formatted as milliseconds since the epoch in the device's default
				// time zone.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				holder.tv_title.setText(list.get(position).getTitle());
				holder.tv_time.setText(sf.format(time));

				// Removes anything between < and > (non-greedy) and every "&nbsp;". For example,
				// "<p>A&nbsp;B</p>" becomes "AB". Other entities are left as they are.
				String content = list.get(position).getContent().replaceAll("<.*?>", "").replaceAll("&nbsp;", "");
				holder.tv_desc.setText(content);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_desc;
			ImageView image;
		}
	}

	/**
	 * One parsed announcement. Only the parser and the click listener write expand, and getView
	 * never reads it.
	 */
	public class NoticeBean {
		private String title;

		private String content;

		private long publishTime;

		private int id;

		boolean expand;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getPublishTime() {
			return publishTime;
		}

		public void setPublishTime(long publishTime) {
			this.publishTime = publishTime;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}


	}
}
