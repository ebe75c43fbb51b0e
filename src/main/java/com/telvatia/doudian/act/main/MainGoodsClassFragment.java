/*
 * Shows a goods catalogue screen with a category list, five sort tabs and a two-column goods grid
 * that loads one page at a time. Changes of category, sort, search, pull gesture or page first
 * reset or advance the shared filter and paging fields, then call refreshData(true), which
 * requests goods through the protocol layer. Its success callback calls refreshData(false) to
 * parse the cached reply and hand it to setData, which either replaces the grid list or appends to
 * it. Other screens steer the fragment through the static myHandler with codes 1111, 2222, 3333
 * and 4444. Categories load separately through refreshMenuLeftData, and setLayout switches between
 * the grid and a retry panel based on the network flag.
 */
package com.telvatia.doudian.act.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyFragment;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.Tools.Tools;
import com.telvatia.doudian.act.goods.GoodsDetailAct;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.CategoryBean;
import com.telvatia.doudian.bean.Code;
import com.telvatia.doudian.bean.YgGoodsBean;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.telvatia.doudian.util.Utils;
import com.telvatia.doudian.view.EmptyList_Layout;
import com.telvatia.doudian.view.GridViewForScrollView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MainGoodsClassFragment extends MyFragment {
	private Context context;
	private View mainView;
	private TextView tv_barname;
	/**
	 * Holds a category id, not a list index: MyAdapter compares it with each CategoryBean id to
	 * pick the highlighted row, and -999 means no category is chosen, so the "all" label is
	 * highlighted instead.
	 */
	private int selectedPosition = -999;
	private String act = "";
	/**
	 * Last known connectivity. onResume sets it from Tools.isNetworkAvailable and a successful
	 * goods request sets it true; setLayout reads it to choose between the grid and the retry
	 * panel.
	 */
	private boolean network = true;
	/**
	 * Becomes true after the first successful goods request, so onResume stops reloading on later
	 * resumes.
	 */
	boolean isLoaded = false;
	/**
	 * Records the last 1111 or 3333 message handled; onResume skips its automatic reload while
	 * this equals 1111.
	 */
	private int handler_msg = 0;
	/**
	 * Top-level categories shown by MyAdapter. Only refreshMenuLeftData refills it, and only when
	 * type is 0; onItemClick reads it at position minus one.
	 */
	private List<CategoryBean> firstList = new ArrayList<CategoryBean>();
	private int firstCode = 0;
	private String firstName = "";
	private int firstItemIndex = 0;
	/**
	 * 0 asks requestClassInfo for the top-level list with sub 0; 1 passes firstCode as sub after a
	 * category click, and that reply is not parsed into firstList.
	 */
	private int type = 0;
	private PullToRefreshListView goods_list_view;
	private PullToRefreshScrollView goods_list_category_scroll;
	private GridViewForScrollView goods_list_goods_class;
	private MyAdapter list_category_adapter_1;
	private TextView category_left_text_allClass;
	// 排序items
	private TextView goods_order_favorate_class, goods_order_announce_time_class, goods_order_sale_time_class,
			goods_order_value_low2high_class, goods_order_value_high2low_class;;
	private LinearLayout class_goods_layout;
	private LinearLayout comm_no_net_class;
	BitmapUtils bitmapUtils;
	Animation animation;
	LayoutAnimationController controller;
	// 分页的加载
	private int page = 1;

	/**
	 * Sort tab 1 to 5, mapped in refreshData to favorate, will_announce, sale_time, money_low_high
	 * and money_high_low; it starts at 3, the sale-time tab.
	 */
	private int current_order = 3;
	/**
	 * Grid rows, kept at an even count by setData with a placeholder whose isClick is -1. setData
	 * may put a new list object here for page 1, so the adapter is given the list again on each
	 * update.
	 */
	private List<YgGoodsBean> goods_bean_list = new ArrayList<YgGoodsBean>();
	private GoodsListAdapter goods_list_adapter;

	// 一级操作
	// class表示刷新分类所有商品，keywords为搜索的所有的

	private String current_operation = "class";
	/**
	 * Negative values select a price zone (-10, -100 or -1 from the category click); refreshData
	 * derives price_area from this string.
	 */
	private String current_plate_id = String.valueOf(0);
	// 代表一级分类
	private String current_class_id = String.valueOf(0);
	private String current_brand_id = String.valueOf(0);
	/**
	 * Search text sent with each goods request; null or empty during plain class listings.
	 */
	private String current_keyword_list = null;
	String actionbar = "全部商品";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for image loading, inflation and requests, and cast to MyActivity for the progress
		// dialog, so later code expects the host activity to be a MyActivity.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(context);
		// Disk caching is off, and loading and failed images share the same placeholder drawable.
		bitmapUtils.configDiskCacheEnabled(false);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_no_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_no_image);
		// The handler is static and replaced on each onCreate, so outside senders reach the
		// instance created most recently. It is created on the main thread, so its cases can touch
		// views directly.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// 1111 selects a price plate. The class id is reset to 0, and a non-zero plate id
				// such as -10 becomes selectedPosition, so no category row and not the all label
				// is highlighted.
				case 1111:
					handler_msg = msg.what;
					Bundle bundle = msg.getData();
					tv_barname.setText(bundle.getString("actionbar"));

					goods_list_view.invalidate();
					current_plate_id = bundle.getString("current_plate_id");
					current_class_id = String.valueOf(0);
					// A plate id of "0" leaves the previous highlight as it was.
					if (!"0".equals(current_plate_id)) {
						selectedPosition = Integer.parseInt(current_plate_id);
						list_category_adapter_1.notifyDataSetChanged();
					}
					goods_bean_list.clear();
					goods_list_adapter.notifyDataSetChanged();
					goods_list_view.invalidate();
					current_operation = "class";
					page = 1;
					refreshData(true);
					break;
				// 2222 switches to keyword search with the bundle's keywords_list. Plate, class
				// and sort fields keep their values and are sent with the search.
				case 2222:
					Bundle bundle_search = msg.getData();
					tv_barname.setText(bundle_search.getString("actionbar"));
					act = bundle_search.getString("act");
					current_keyword_list = bundle_search.getString("keywords_list");
					goods_bean_list.clear();
					goods_list_adapter.notifyDataSetChanged();
					goods_list_view.invalidate();
					current_operation = "keywords";
					page = 1;
					refreshData(true);
					break;
				// 3333 reads its id from the key current_plate_id but uses it as the class id and
				// clears the plate. An id that does not parse as a number falls back to no
				// highlight and the "全部商品" title.
				case 3333:
					handler_msg = msg.what;
					Bundle bundle_banner = msg.getData();

					goods_list_view.invalidate();
					current_plate_id = String.valueOf(0);
					current_class_id = bundle_banner.getString("current_plate_id");
					if (current_class_id.equals("0")) {
						selectedPosition = -999;
						tv_barname.setText("全部商品");
					} else {
						try {
							selectedPosition = Integer.parseInt(current_class_id);
							tv_barname.setText(bundle_banner.getString("actionbar"));
						} catch (Exception e) {
							selectedPosition = -999;
							tv_barname.setText("全部商品");
						}

					}
					list_category_adapter_1.notifyDataSetChanged();
					goods_bean_list.clear();
					goods_list_adapter.notifyDataSetChanged();
					goods_list_view.invalidate();
					current_operation = "class";
					page = 1;
					refreshData(true);
					break;
				// 4444 resets filters and sort through refreshAllGoods.
				case 4444:
					refreshAllGoods();
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.act_main_goods_fragment_class, container, false);
		// Keeps this fragment object, and with it firstList, page and the filter ids, across
		// configuration changes while the views are rebuilt here.
		setRetainInstance(true);

		class_goods_layout = (LinearLayout) mainView.findViewById(R.id.class_goods_layout);
		comm_no_net_class = (LinearLayout) mainView.findViewById(R.id.comm_no_net_class);
		// Runs before the list and grid are looked up because it only touches the two container
		// layouts found just above.
		setLayout();
		goods_list_view = (PullToRefreshListView) mainView.findViewById(R.id.goods_list_category_class);
		// 全部分类
		category_left_text_allClass = (TextView) mainView.findViewById(R.id.category_left_text_allClass);
		// 下滑滚动加载
		goods_list_category_scroll = (PullToRefreshScrollView) mainView.findViewById(R.id.goods_list_category_scroll);
		// 商品列表
		goods_list_goods_class = (GridViewForScrollView) mainView.findViewById(R.id.goods_list_goods_class);
		// Order matters: initBarView binds a listener to the all-classes label looked up above,
		// and initView creates both adapters that setData and the handler cases need before the
		// first refreshData below.
		initBarView();
		initView();
		// Built here and rebuilt in onResume; only onResume attaches the animation to the category
		// list.
		animation = new ScaleAnimation(0, 1, 0, 1);
		animation.setDuration(500);
		controller = new LayoutAnimationController(animation, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_RANDOM);

		refreshData(true);

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The network state is re-checked on every resume. The goods reload runs only until the
		// first success (isLoaded) and not while a 1111 plate filter is active.
		network = Tools.isNetworkAvailable(context);
		animation = new ScaleAnimation(0, 1, 0, 1);
		animation.setDuration(500);
		controller = new LayoutAnimationController(animation, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
		goods_list_view.setAnimation(animation);
		if (network && !isLoaded) {
			setLayout();
			if (handler_msg != 1111) {
				refreshData(true);
			}

		} else if (!network) {
			setLayout();
		}
		// Runs on every resume and recreates both adapters and all listeners. The new adapters
		// wrap the existing firstList and goods_bean_list, so already loaded items show again, and
		// categories are fetched only while firstList is empty.
		initView();
	}

	/**
	 * Reset used by message 4444. A keyword stored in Code.SELECT_KEYWORKS keeps search mode on.
	 * Otherwise it returns to the unfiltered class listing, sorted by sale time as the highlight
	 * on the sale-time tab shows.
	 */
	private void refreshAllGoods() {
		// A non-empty stored keyword keeps search mode and reuses that keyword; otherwise the
		// keyword is cleared and the title resets.
		if (!Code.SELECT_KEYWORKS.equals("")) {
			current_keyword_list = Code.SELECT_KEYWORKS;
			current_operation = "keywords";
		} else {
			current_keyword_list = "";
			current_operation = "class";
			tv_barname.setText("全部商品");
		}
		selectedPosition = -999;
		list_category_adapter_1.notifyDataSetChanged();

		current_plate_id = String.valueOf(0);
		current_class_id = String.valueOf(0);

		// Sort returns to 3 (sale_time), and the tab colors are set to match.
		current_order = 3;
		goods_order_sale_time_class.setTextColor(0xFFE50044);
		goods_order_favorate_class.setTextColor(getResources().getColor(R.color.account_text_gray));
		goods_order_announce_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
		goods_order_value_low2high_class.setTextColor(getResources().getColor(R.color.account_text_gray));
		goods_order_value_high2low_class.setTextColor(getResources().getColor(R.color.account_text_gray));

		page = 1;
		goods_bean_list.clear();
		goods_list_adapter.notifyDataSetChanged();
		goods_list_view.invalidate();

		refreshData(true);
		// Set directly as well, because MyAdapter highlights this label only while it draws rows,
		// which does not happen when the category list is empty.
		category_left_text_allClass.setBackgroundColor(Color.parseColor("#EEEEEE"));

	}

	/**
	 * Target of messages 1111 to 4444 from outside this class; null until the first onCreate.
	 */
	public static Handler myHandler;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 清除所有的消息
		myHandler.removeCallbacksAndMessages(null);
	}

	public void initBarView() {
		tv_barname = (TextView) mainView.findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(actionbar);
		// 商品排序视图
		goods_order_favorate_class = (TextView) mainView.findViewById(R.id.goods_order_favorate_class);
		goods_order_announce_time_class = (TextView) mainView.findViewById(R.id.goods_order_announce_time_class);
		goods_order_sale_time_class = (TextView) mainView.findViewById(R.id.goods_order_sale_time_class);
		goods_order_value_low2high_class = (TextView) mainView.findViewById(R.id.goods_order_value_low2high_class);
		goods_order_value_high2low_class = (TextView) mainView.findViewById(R.id.goods_order_value_high2low_class);
		// All five tabs follow the same steps: set current_order, restart at page 1, clear the
		// grid list, color the tapped tab red and the other four gray, then reload.
		goods_order_favorate_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_order = 1;
				page = 1;
				goods_bean_list.clear();
				goods_order_favorate_class.setTextColor(0xFFDD2726);
				goods_order_announce_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_sale_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_low2high_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_high2low_class.setTextColor(getResources().getColor(R.color.account_text_gray));

				refreshData(true);

			}
		});

		goods_order_announce_time_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_order = 2;
				page = 1;
				goods_bean_list.clear();
				goods_order_announce_time_class.setTextColor(0xFFDD2726);
				goods_order_favorate_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_sale_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_low2high_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_high2low_class.setTextColor(getResources().getColor(R.color.account_text_gray));

				refreshData(true);

			}
		});

		goods_order_sale_time_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_order = 3;
				page = 1;
				goods_bean_list.clear();
				goods_order_sale_time_class.setTextColor(0xFFDD2726);
				goods_order_favorate_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_announce_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_low2high_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_high2low_class.setTextColor(getResources().getColor(R.color.account_text_gray));

				refreshData(true);

			}
		});

		goods_order_value_low2high_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_order = 4;
				page = 1;
				goods_bean_list.clear();
				goods_order_value_low2high_class.setTextColor(0xFFDD2726);
				goods_order_favorate_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_announce_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_sale_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_high2low_class.setTextColor(getResources().getColor(R.color.account_text_gray));

				refreshData(true);

			}
		});
		goods_order_value_high2low_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_order = 5;
				page = 1;
				goods_bean_list.clear();
				goods_order_value_high2low_class.setTextColor(0xFFDD2726);
				goods_order_favorate_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_announce_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_sale_time_class.setTextColor(getResources().getColor(R.color.account_text_gray));
				goods_order_value_low2high_class.setTextColor(getResources().getColor(R.color.account_text_gray));

				refreshData(true);
			}
		});

		// Clears the plate and class filters but keeps current_operation and the keyword list, so
		// an active search stays a search across all categories.
		category_left_text_allClass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = -999;
				list_category_adapter_1.notifyDataSetChanged();

				current_plate_id = String.valueOf(0);
				current_class_id = String.valueOf(0);

				page = 1;
				goods_bean_list.clear();
				goods_list_adapter.notifyDataSetChanged();

				goods_list_view.invalidate();

				refreshData(true);

				tv_barname.setText("全部商品");
				category_left_text_allClass.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}
		});

	}

	public void initView() {
		// The category list reports positions one above the firstList index: position 0 is
		// ignored, and position n maps to entry n-1.
		goods_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (firstList.size() <= 0 || position <= 0) {
					return;
				}
				CategoryBean bean = firstList.get(position - 1);
				firstItemIndex = position;
				// The bean id becomes both the highlight key and firstCode, which
				// refreshMenuLeftData uses as sub when type is 1.
				list_category_adapter_1.setSelectedPosition(bean.getId());
				list_category_adapter_1.notifyDataSetChanged();
				firstCode = bean.getId();
				firstName = bean.getName();
				tv_barname.setText(firstName);
				// Three category names are routed through message 1111 with fixed plate ids -10,
				// -100 and -1 instead of a class id; refreshData turns these into price_area 10,
				// 100 and -1.
				if (firstName.equals("十元专区")) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1111;
					msg.obj = 1;

					Bundle bundle = new Bundle();
					bundle.putString("act", "class_intro");
					bundle.putString("actionbar", "十元专区");
					bundle.putString("current_plate_id", "-10");
					msg.setData(bundle);
					myHandler.sendMessage(msg);
				} else if (firstName.equals("百元专区")) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1111;
					msg.obj = 1;

					Bundle bundle = new Bundle();
					bundle.putString("act", "class_intro");
					bundle.putString("actionbar", "百元专区");
					bundle.putString("current_plate_id", "-100");
					msg.setData(bundle);
					myHandler.sendMessage(msg);
				} else if (firstName.equals("限购专区")) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1111;
					msg.obj = 1;

					Bundle bundle = new Bundle();
					bundle.putString("act", "class_intro");
					bundle.putString("actionbar", "限购专区");
					bundle.putString("current_plate_id", "-1");
					msg.setData(bundle);
					myHandler.sendMessage(msg);
				} else {
					// Any other category becomes a class filter on its id, and type 1 makes
					// refreshMenuLeftData request that category's sub-list.
					goods_bean_list.clear();
					goods_list_adapter.notifyDataSetChanged();

					goods_list_view.invalidate();
					current_operation = "class";
					current_plate_id = String.valueOf(0);
					current_class_id = Long.valueOf(firstCode).toString();

					page = 1;
					type = 1;

					refreshMenuLeftData();
					refreshData(true);
				}

			}
		});
		// Wraps firstList by reference, so refreshMenuLeftData can refill it in place and then
		// notify this adapter.
		list_category_adapter_1 = new MyAdapter(context, firstList, 0);
		goods_list_view.setAdapter(list_category_adapter_1);
		// Only an empty firstList triggers a category fetch, so later resumes reuse the loaded
		// list; the highlight is reset to -999, the all state.
		if (firstList.size() == 0) {
			firstCode = 0;
			firstItemIndex = 0;
			list_category_adapter_1.setSelectedPosition(-999);
			type = 0;
			refreshMenuLeftData();
		}

		/************************* 滑动刷新的设置 **********************************/

		goods_list_category_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新的回调监听
		goods_list_category_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				setLayout();
				page = 1;
				goods_bean_list.clear();
				refreshData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 加载下一页的数据
				setLayout();
				// Incremented before the request; if the request fails, the callback undoes this.
				page += 1;
				refreshData(true);
			}
		});

		/****************************** 滑动刷新的设置 **********************************/

		goods_list_adapter = new GoodsListAdapter(goods_bean_list);
		goods_list_goods_class.setAdapter(goods_list_adapter);
	}

	public void refreshMenuLeftData() {
		int sub = 0;
		if (type == 1) {
			sub = firstCode;
		}
		// sub is firstCode only for type 1, and 0 otherwise. The callback fills firstList only for
		// type 0 replies; a JSON error shows a toast and still returns true.
		myApp.getProtocol().requestClassInfo(context, true, sub, type, new MyHttpCache.ResultListener() {
			@Override
			public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
				try {
					if (isSucc) {
						JSONObject jsonObject = myApp.getProtocol().fetchClassInfo();
						Gson gson = new Gson();

						if (type == 0) {
							// The previous entries are cleared before parsing, so a repeated fetch
							// replaces the list and does not duplicate it.
							JSONArray array = jsonObject.getJSONArray("all_class_array");
							firstList.clear();
							for (int i = 0; i < array.length(); i++) {
								CategoryBean categoryBean = gson.fromJson(array.getString(i), CategoryBean.class);
								firstList.add(categoryBean);
							}
							list_category_adapter_1.notifyDataSetChanged();
							return true;
						}

						return true;
					}
					return false;
				} catch (JSONException e) {
					myApp.showToastInfo("消息异常" + e.getMessage());
					e.printStackTrace();
				}

				return true;
			}
		});
	}

	/**
	 * Works in two phases. With update true, or when no reply is cached, it sends a request built
	 * from the current filters, sort and page. The success callback calls refreshData(false),
	 * which parses the reply the protocol cached and passes the goods to setData.
	 */
	public void refreshData(boolean update) {
		// 刷新商品
		if (!update && myApp.getProtocol().fetchYgGoodsInfo() != null) {
			try {
				JSONObject rootJson = myApp.getProtocol().fetchYgGoodsInfo();
				// Only a res_code of 1 is accepted; any other cached reply leaves the grid
				// untouched, and parse errors are only printed.
				if (rootJson != null && 1 == rootJson.optInt("res_code")) {
					Gson gson = new Gson();

					JSONArray yg_goods_array = rootJson.getJSONArray("yg_goods_array");
					ArrayList<YgGoodsBean> bean_list = new ArrayList<YgGoodsBean>();
					for (int i = 0; i < yg_goods_array.length(); i++) {
						YgGoodsBean ygGoodsBean = gson.fromJson(yg_goods_array.get(i).toString(), YgGoodsBean.class);
						bean_list.add(ygGoodsBean);
					}
					setData(bean_list);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// 刷新数据
			String orderby = "favorate";
			if (current_order == 1) {
				orderby = "favorate";
			} else if (current_order == 2) {
				orderby = "will_announce";
			} else if (current_order == 3) {
				orderby = "sale_time";
			} else if (current_order == 4) {
				orderby = "money_low_high";
			} else if (current_order == 5) {
				orderby = "money_high_low";
			}

			// Example: plate "-10" gives 10, "-100" gives 100, "-1" stays -1, and "0" or any
			// positive id gives 0. current_plate_id itself is still sent unchanged beside
			// price_area.
			int price_area = Integer.valueOf(current_plate_id == null ? "0" : current_plate_id); // 默认为0
			if (price_area < 0) {
				if (-1 != price_area) {
					price_area = -price_area;
				}
			} else {
				price_area = 0;
			}

			((MyActivity) context).showProgressDialog();
			myApp.getProtocol().requestYgGoodsInfo(context, true, current_operation, orderby, current_plate_id,
					current_class_id, current_brand_id, price_area, null, null, current_keyword_list, 0, 0, page,
					new MyHttpCache.ResultListener() {
						@Override
						public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
							((MyActivity) context).hideProgressDialog();

							// The pull-to-refresh spinner is ended on both success and failure, so
							// it never stays stuck. A failed pull-up gives its page back.
							if (goods_list_category_scroll.isRefreshing()) {
								// Example: on page 3 a failed pull-up sets page back to 2, so the
								// next pull-up asks for page 3 again.
								if (!isSucc && goods_list_category_scroll.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
									page -= 1;
								}
								goods_list_category_scroll.onRefreshComplete();
							}
							if (isSucc) {
								// On failure, network and the layout are left unchanged.
								network = true;
								isLoaded = true;
								setLayout();
								// Reads the reply cached by this request and renders it through
								// setData.
								refreshData(false);
								return true;
							}
							return false;
						}
					});
		}

	}

	/**
	 * Page 1 replaces the list; later pages drop the previous page's placeholder before appending.
	 * Example: 5 goods on page 1 become 6 rows with a placeholder, and a next page of 4 removes it
	 * (5), appends (9), then pads to 10. A null list changes nothing.
	 */
	public void setData(ArrayList<YgGoodsBean> bean_list) {
		if (bean_list != null) {
			if (page == 1) {
				goods_bean_list.clear();
				// The passed list becomes goods_bean_list, and the adapter still holds the old one
				// until setGoods_list below.
				goods_bean_list = bean_list;
			} else {
				// 去掉上一页补齐用的占位项
				if (goods_bean_list.size() > 0 && goods_bean_list.get(goods_bean_list.size() - 1).getIsClick() == -1) {
					goods_bean_list.remove(goods_bean_list.size() - 1);
				}
				for (int i = 0; i < bean_list.size(); i++) {
					goods_bean_list.add(bean_list.get(i));
				}
			}

			// 补齐货物为偶数个，用占位项填充
			if (goods_bean_list.size() % 2 != 0) {
				YgGoodsBean bean = new YgGoodsBean();
				bean.setIsClick(-1);
				goods_bean_list.add(bean);
			}
			goods_list_adapter.setGoods_list(goods_bean_list);
			goods_list_adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Without network it hides the goods layout and shows the retry panel. The EmptyList_Layout is
	 * added only while the panel is empty, so repeated calls add just one. Its retry calls
	 * refreshData(true), whose success sets network true and calls setLayout again to show the
	 * grid.
	 */
	private void setLayout() {
		if (!network) {
			class_goods_layout.setVisibility(View.GONE);
			comm_no_net_class.setVisibility(View.VISIBLE);
			EmptyList_Layout emptyView = new EmptyList_Layout(context);
			if (comm_no_net_class.getChildCount() == 0) {
				emptyView.setData(R.drawable.nonet, new String[] { "网络异常，重新加载~" }, null, null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								refreshData(true);
							}
						});
				emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				comm_no_net_class.addView(emptyView);
			}

		} else {
			class_goods_layout.setVisibility(View.VISIBLE);
			comm_no_net_class.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens GoodsDetailAct with the goods id and stage of the bean captured when the row was
	 * bound.
	 */
	private class GoodsLayoutListener implements View.OnClickListener {
		private YgGoodsBean goods_bean;

		private GoodsLayoutListener(YgGoodsBean bean) {
			goods_bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, GoodsDetailAct.class);
			intent.putExtra("current_goods_id", goods_bean.getGoods_id());
			intent.putExtra("current_stage_id", goods_bean.getGoods_stage());
			startActivity(intent);
		}
	}

	/**
	 * Backs the goods grid; the list it shows is set by the constructor and replaced through
	 * setGoods_list whenever setData runs.
	 */
	public class GoodsListAdapter extends BaseAdapter {
		private List<YgGoodsBean> goods_list;
		AlertDialog alertDialog = null;

		private GoodsListAdapter(List<YgGoodsBean> goods_list) {
			this.goods_list = goods_list;
		}

		private class ViewHolder {
			private LinearLayout goods_lay;
			private ImageView goodsImgDefualt;
			private ImageView home_class_goods_image;
			private ImageView home_class_goods_part;
			private TextView home_class_goods_text1;
			private TextView home_class_goods_text2;
			private TextView home_class_goods_text3;
			private ProgressBar home_class_goods_progress;
			private ImageView home_class_goods_addCart;
		}

		@Override
		public int getCount() {
			return goods_list.size();
		}

		@Override
		public Object getItem(int position) {
			return goods_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<YgGoodsBean> getGoods_list() {
			return goods_list;
		}

		public void setGoods_list(List<YgGoodsBean> goods_list) {
			this.goods_list = goods_list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its views once and keeps them in a ViewHolder stored as the view
			// tag; a recycled row reads the holder back.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.act_intro_class_goods_item, null);

				holder.goodsImgDefualt = (ImageView) convertView.findViewById(R.id.goods_item_imgDefualt);
				holder.goods_lay = (LinearLayout) convertView.findViewById(R.id.goods_lay);
				holder.home_class_goods_image = (ImageView) convertView.findViewById(R.id.home_class_goods_image);
				holder.home_class_goods_part = (ImageView) convertView.findViewById(R.id.home_class_goods_part);
				holder.home_class_goods_text1 = (TextView) convertView.findViewById(R.id.home_class_goods_text1);
				holder.home_class_goods_text2 = (TextView) convertView.findViewById(R.id.home_class_goods_text2);
				holder.home_class_goods_text3 = (TextView) convertView.findViewById(R.id.home_class_goods_text3);
				holder.home_class_goods_progress = (ProgressBar) convertView.findViewById(R.id.home_class_goods_progress);
				holder.home_class_goods_addCart = (ImageView) convertView.findViewById(R.id.home_class_goods_addCart);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			YgGoodsBean bean = goods_list.get(position);
			// The placeholder shows the default image and makes the content INVISIBLE rather than
			// GONE, so the cell keeps its layout space beside its neighbour.
			if (bean.getIsClick() == -1) {
				holder.goodsImgDefualt.setVisibility(View.VISIBLE);
				holder.goodsImgDefualt.setImageResource(R.drawable.goods_item_default);
				holder.goods_lay.setVisibility(View.INVISIBLE);
			} else {
				holder.goods_lay.setVisibility(View.VISIBLE);
				holder.goodsImgDefualt.setVisibility(View.GONE);

				// Only the first image is shown. URLs containing "img01" get "_200x200.png"
				// appended; other URLs are used as given.
				if (goods_list.get(position).getGoods_image() != null
						&& goods_list.get(position).getGoods_image().size() > 0) {
					String imgUri = goods_list.get(position).getGoods_image().get(0);
					if (imgUri.contains("img01")) {
						bitmapUtils.display(holder.home_class_goods_image, imgUri + "_200x200.png");
					} else {
						bitmapUtils.display(holder.home_class_goods_image, imgUri);
					}
				}
				// Both listeners are recreated on every bind so they point at this position's
				// bean, since row views are recycled.
				holder.goods_lay.setOnClickListener(new GoodsLayoutListener(goods_list.get(position)));
				holder.home_class_goods_addCart.setOnClickListener(
						new addCartListener(goods_list.get(position), holder.home_class_goods_image));
				String goods_stage_title = "(第" + goods_list.get(position).getGoods_stage() + "期)  "
						+ goods_list.get(position).getGoods_title();
				holder.home_class_goods_text1.setText(goods_stage_title);

				// Example: 30 of 120 gives 25 percent, and the int cast truncates, so 119 of 120
				// shows 99.
				double have = Integer.valueOf(goods_list.get(position).getGoods_have()).doubleValue();
				double total = Integer.valueOf(goods_list.get(position).getGoods_total()).doubleValue();
				int progress = (int) (have / total * 100);
				holder.home_class_goods_text2.setText("总需 " + goods_list.get(position).getGoods_total());
				holder.home_class_goods_progress.setProgress(progress);
				holder.home_class_goods_text3.setText("剩余 " + goods_list.get(position).getGoods_remain());

				// Badge priority: a purchase limit wins, then price area 10, then 100; otherwise
				// the badge is hidden.
				if (goods_list.get(position).getGoods_limit() > 0) {
					holder.home_class_goods_part.setVisibility(View.VISIBLE);
					holder.home_class_goods_part.setImageResource(R.drawable.buy_limit_area);
				} else if (goods_list.get(position).getGoods_price_area() == 10) {
					holder.home_class_goods_part.setVisibility(View.VISIBLE);
					holder.home_class_goods_part.setImageResource(R.drawable.buy_10_area);
				} else if (goods_list.get(position).getGoods_price_area() == 100) {
					holder.home_class_goods_part.setVisibility(View.VISIBLE);
					holder.home_class_goods_part.setImageResource(R.drawable.buy_100_area);
				} else {
					holder.home_class_goods_part.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Category list adapter; the highlight state is the fragment's selectedPosition, which the
	 * handler cases also set.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<CategoryBean> bean_list;
		private int layer = 0;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<CategoryBean> beans, int layer) {
			bean_list = beans;
			this.layer = layer;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bean_list.size();
		}

		@Override
		public Object getItem(int position) {
			return bean_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.act_main_goods_menu_left_item_class, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.category_left_text_class);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row whose id equals selectedPosition is highlighted and the others turn white.
			// While drawing a non-matching row it also sets the all label: gray for -999, white
			// for any other selection.
			if (selectedPosition == bean_list.get(position).getId()) {
				holder.textView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			} else {
				holder.textView.setBackgroundColor(0xffffffff);
				if (selectedPosition == -999) {
					category_left_text_allClass.setBackgroundColor(Color.parseColor("#EEEEEE"));
				} else {
					if (selectedPosition == -999 && firstItemIndex == 0) {

					} else {
						category_left_text_allClass.setBackgroundColor(0xffffffff);
					}
				}

			}
			holder.textView.setText(bean_list.get(position).getName());
			return convertView;
		}

		/**
		 * Writes the fragment field directly, so a category id or -999 passed here affects every
		 * row on the next redraw.
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public class ViewHolder {
			public TextView textView;
		}
	}

	/**
	 * Logged-in users go through Utils.getGoodsBuyState with this bean; others are sent to
	 * UserLoginAct.
	 */
	private class addCartListener implements View.OnClickListener {

		private YgGoodsBean goods_bean;
		ImageView img;

		private addCartListener(YgGoodsBean bean, ImageView img) {
			goods_bean = bean;
			this.img = img;
		}

		@Override
		public void onClick(View v) {
			if (myApp.getUseInfoVo() != null) {
				Utils.getGoodsBuyState(myApp, goods_bean, true);
			} else {
				Intent intent = new Intent(context, UserLoginAct.class);
				startActivity(intent);
			}

			// In both cases the image's window x and y are put in a bundle and sent to MainAct's
			// handler as message 777. After that, message 2455 goes to the handler of MainAct's
			// executor.
			int[] start_location = new int[2];
			img.getLocationInWindow(start_location);
			Message msg = MainAct.myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putSerializable("start_location", start_location);
			msg.setData(bundle);
			msg.what = 777;
			MainAct.myHandler.sendMessage(msg);
			((MainAct) getActivity()).getExecutor().myHandler.sendEmptyMessage(2455);
		}
	}

}
