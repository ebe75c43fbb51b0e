/*
 * Hosts the app's five-tab main screen: a ViewPager fed by the inner Executor adapter, with a
 * sliding tab bar whose clicks and swipes all end in onTabSelected(int). onCreate checks for
 * updates, push state and stored credentials for a background login. It then either builds the
 * pager through setValue or shows the maintenance panel with the text passed in the "mainAct"
 * extra. Other screens drive it through the static myHandler, whose message codes switch tabs, run
 * the add-to-cart animation or forward data to MainGoodsClassFragment's handler. onResume picks a
 * tab from push extras and refreshes the cart badge through the Executor's own handler.
 */
package com.telvatia.doudian.act.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.act.goods.GoodsListActInterface;
import com.telvatia.doudian.act.user.UserLoginAct;
import com.telvatia.doudian.bean.Code;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.telvatia.doudian.util.UpdateManager;
import com.valnoza.sdk.ValnoZaInterface;
import com.manas.viewpageraddons.view.SlidingTabLayoutColor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 * 底部菜单：0=主页 1=全部商品 2=最新揭晓 3=购物车 4=我的夺宝
 */
@SuppressWarnings("deprecation")
public class MainAct extends MyActivity implements MainActInterface,
		GoodsListActInterface {

	/**
	 * Static, so it is shared across instances; exitBy2Click sets it and a timer clears it 2
	 * seconds later.
	 */
	private static Boolean isExit = false;
	/**
	 * Nothing here assigns it; isUpdate() only reports it.
	 */
	private static Boolean isUpdate = false;
	/**
	 * Assigned only in setValue, so it stays null while the maintenance panel is shown; onDestroy
	 * drops its pending messages but leaves the reference.
	 */
	public static Handler myHandler = null;

	private SlidingTabLayoutColor slidingTabsLayout;
	private ViewPager pager;
	private Intent initParam;

	private Context context = this;
	private String type = "yg";
	Executor executor = null;
	/**
	 * Reused buffer that the 777 message fills with the cart badge's window coordinates.
	 */
	int[] end_location = new int[2];
	/**
	 * Starts at -1 so the first onTabSelected call counts as a change whatever its index.
	 */
	private int currentIndex = -1;// 当前页

	private ImageView maintain_refresh;

	private TextView maintain_msg;

	private LinearLayout system_main;
	private LinearLayout system_maintain;

	@Override
	public Intent getInitParam() {
		return this.initParam;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// 检测版本更新
		new UpdateManager(this).checkUpdateInfo("main");
		// 判断是否是推送状态 If not, resume jpush
		if (!myApp.getPreferences().getBoolean("is_push_state", true)) {
			myApp.sendNotify(this);
		} else {
			if (JPushInterface.isPushStopped(this)) {
				JPushInterface.resumePush(this);
			}
		}
		ValnoZaInterface.startSafe(MainAct.this);
		// 读取数据
		String username = myApp.getPreferences().getString("username", "");
		String password = myApp.getPreferences().getString("password", "");
		// 登录
		if (username != null && !username.equals("")) {
			myApp.getProtocol().requestUserInfoLogin(this, true, "login",
					username, password, new MyHttpCache.ResultListener() {
						@Override
						public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
							return isSucc;
						}
					});
		}
		system_main = (LinearLayout) findViewById(R.id.system_main);
		system_maintain = (LinearLayout) findViewById(R.id.system_maintain);
		maintain_msg = (TextView) findViewById(R.id.maintain_msg);
		maintain_refresh = (ImageView) findViewById(R.id.maintain_refresh);

		// 检测服务器维护信息后，是否要显示主界面
		String mainActState = getIntent().getStringExtra("mainAct");
		// A null, empty or "system_main" extra means normal start; any other value is shown as the
		// maintenance message.
		if (mainActState == null || mainActState.equals("system_main")
				|| mainActState.equals("")) {
			setValue();
		} else {
			system_maintain.setVisibility(View.VISIBLE);
			system_main.setVisibility(View.GONE);
			maintain_msg.setText(mainActState);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when setValue never ran, that is, in maintenance mode.
		if (myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
		}
	}

	// 主界面
	public void setValue() {
		system_main.setVisibility(View.VISIBLE);
		system_maintain.setVisibility(View.GONE);
		// 底部菜单五个页面
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 4 keeps all five pages alive off-screen, so switching tabs does not rebuild
		// them.
		pager.setOffscreenPageLimit(4);
		executor = new Executor(getSupportFragmentManager(), pager);
		pager.setAdapter(executor);
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 加入购物车时，从商品位置到购物车图标的动画
				case 777:
					// Depends on getTabView having already bound executor.value to the cart badge;
					// the start point comes from the sender's bundle.
					executor.value.getLocationInWindow(end_location);
					Drawable drawable = getResources().getDrawable(
							R.drawable.cart_anim_icon);
					int[] start_location = (int[]) msg.getData().get(
							"start_location");// 获取商品坐标
					doAnim(drawable, start_location, end_location);
					break;
				// 跳转到我的夺宝页
				case 2448:
					onTabSelected(4);
					break;
				// 跳转到购物车页
				case 2449:
					onTabSelected(3);
					break;
				case 2434:
					// 切换页面并通知 MainGoodsClassFragment
					int item2 = Integer.parseInt(String.valueOf(msg.obj));
					// Moves the pager directly rather than through onTabSelected, so currentIndex
					// and the login check are not touched.
					pager.setCurrentItem(item2);
					// 搜索
					Message msg2 = MainGoodsClassFragment.myHandler
							.obtainMessage();
					// The sender's bundle is forwarded unchanged; only the code changes to 2222.
					msg2.setData(msg.getData());
					msg2.what = 2222;
					MainGoodsClassFragment.myHandler.sendMessage(msg2);
					break;
				// 从其它页面跳转到 MainGoodsClassFragment
				case 888:
					// Same page switch and forwarding as 2434, but under code 3333.
					int item_banner = Integer.parseInt(String.valueOf(msg.obj));
					pager.setCurrentItem(item_banner);
					Message msg2_banner = MainGoodsClassFragment.myHandler
							.obtainMessage();
					msg2_banner.setData(msg.getData());
					msg2_banner.what = 3333;
					MainGoodsClassFragment.myHandler.sendMessage(msg2_banner);
					break;
				// 切换页面后，通知 MainGoodsClassFragment 转换大类
				case 999:
					// Same pattern again, forwarded as 1111.
					int item = Integer.parseInt(String.valueOf(msg.obj));
					pager.setCurrentItem(item);
					Message msg2g = MainGoodsClassFragment.myHandler
							.obtainMessage();
					msg2g.setData(msg.getData());
					msg2g.what = 1111;
					MainGoodsClassFragment.myHandler.sendMessage(msg2g);
					break;
				// 切换到全部商品
				case 2435:
					onTabSelected(1);
					break;
				// 切换到主页
				case 2441:
					onTabSelected(0);
					break;
				}
			}
		};
		slidingTabsLayout = (SlidingTabLayoutColor) findViewById(R.id.slidingTabLayoutColor);
		slidingTabsLayout.setTabStyleProvider(executor);
		slidingTabsLayout.setTabChangeListener(executor);
		slidingTabsLayout
				.setTabClickChangeListener(new SlidingTabLayoutColor.TabChangeClickListener() {
					@Override
					public void onTabClickSelected(int id) {
						onTabSelected(id);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// A cancelled result with no logged-in user means the login screen was left without logging
		// in, so the view falls back to the home tab.
		if (responseCode == RESULT_CANCELED) {
			if (myApp.getUseInfoVo() == null) {
				onTabSelected(0);
			}
		}
	}

	public Executor getExecutor() {
		return executor;
	}

	public class Executor extends FragmentPagerAdapter implements
			SlidingTabLayoutColor.TabStyleProvider, SlidingTabLayoutColor.TabChangeListener {
		/**
		 * Separate from the activity's static handler; 2455 is ignored until the cart tab view has
		 * been inflated and value is set.
		 */
		public Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 刷新购物车数量
				case 2455:
					if (value != null) {
						upCartCnt(myApp.getCartCount(true));
					}
					break;
				}
			}
		};
		// 底部栏图标
		final int[] images = { R.drawable.main_home, R.drawable.main_all,
				R.drawable.main_announce, R.drawable.main_cart,
				R.drawable.main_yungou };
		/**
		 * Parallel to images and titles; all three follow the page order of the fragments list.
		 */
		final int[] images_select = { R.drawable.main_home_select,
				R.drawable.main_all_select, R.drawable.main_announce_select,
				R.drawable.main_cart_select, R.drawable.main_yungou_select };
		/**
		 * getTabView finds the cart tab by matching "购物车", so changing that title stops the badge
		 * from being bound.
		 */
		final String[] titles = { "夺宝", "全部商品",
				"最新揭晓", "购物车", "我的夺宝" };
		/**
		 * The cart badge; stays null until getTabView inflates the cart tab.
		 */
		public TextView value = null;
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		ViewPager pager;
		ScaleAnimation animation;

		public Executor(FragmentManager fm, ViewPager pager) {
			super(fm);
			fragments.add(new MainIntroFragment());
			fragments.add(new MainGoodsClassFragment());
			fragments.add(new MainGoodsAnnounceFragment());
			fragments.add(new MainCartFragment2());
			fragments.add(new MainUserFragment());
			this.pager = pager;
			// Scales from 1 to 1.4 around its centre over 500 ms; with fillAfter false it snaps
			// back to normal size afterwards.
			animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);
			animation.setDuration(500);// 动画持续时长
			animation.setFillAfter(false);
		}

		private void upCartCnt(int count) {
			// Counts above 99 show as "99+" in a smaller font, others in the badge's 10sp. A count of 0
			// or less hides the badge; otherwise the badge pulses once.
			if (count <= 99) {
				value.setText("" + count);
				value.setTextSize(10);
			} else {
				value.setText("99+");
				value.setTextSize(8);
			}
			// For example, 0 writes "0" at 10sp and then hides the badge, while 150 shows a
			// visible "99+" at 8sp that pulses once.
			if (count <= 0) {
				value.setVisibility(View.GONE);
			} else {
				value.setVisibility(View.VISIBLE);
				value.setAnimation(animation);
				animation.start();
			}

		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0–4 map to home, all goods, announcements, cart and user.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public ViewPager getViewPager() {
			return pager;
		}

		@Override
		public View getTabView(int pos) {
			// Inflated with a null parent, so no layout params are taken from the tab strip.
			View itemView = LayoutInflater.from(MainAct.this).inflate(R.layout.act_main_tab_item, null);
			ImageView image = (ImageView) itemView
					.findViewById(R.id.main_menuitem_image);
			image.setImageResource(images[pos]);
			TextView text = (TextView) itemView
					.findViewById(R.id.main_menuitem_text);
			text.setText(titles[pos]);
			if (titles[pos].equals("购物车")) {
				value = (TextView) itemView
						.findViewById(R.id.main_buyCart_textValue);
				// The first text bypasses upCartCnt, so hiding and the 99+ rule apply only after a
				// 2455 refresh.
				value.setText("" + myApp.getCartCount(true));
			}

			return itemView;
		}

		@Override
		public int getTabImage(int pos) {
			return 0;
		}

		@Override
		public CharSequence getTabText(int pos) {
			return null;
		}

		@Override
		public int getTabIndicatorColor(int pos) {
			// Opaque white in ARGB.
			return 0xFFFFFFFF;
		}

		@Override
		public void onTabSelected(LinearLayout viewGroup, int pos) {
			// Every tab except pos gets its plain icon and white text, then pos alone gets its
			// selected icon and red text.
			int tabCnt = viewGroup.getChildCount();
			for (int i = 0; i < tabCnt; i++) {
				if (i == pos) {
					continue;
				} else {
					LinearLayout view = (LinearLayout) viewGroup.getChildAt(i);
					((ImageView) view
							.findViewById(R.id.main_menuitem_image))
							.setImageResource(images[i]);
					view.findViewById(R.id.main_menuitem_text)
							.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.main_menuitem_text))
							.setTextColor(Color.parseColor("#ffffffff"));// 字体颜色
				}
			}
			LinearLayout view = (LinearLayout) viewGroup.getChildAt(pos);
			((ImageView) view.findViewById(R.id.main_menuitem_image))
					.setImageResource(images_select[pos]);
			((TextView) view.findViewById(R.id.main_menuitem_text))
					.setTextColor(Color.parseColor("#e50044"));// 字体颜色
			view.requestLayout();
			// Calls the fragment's onResume directly so the page refreshes on selection, then
			// passes to the activity's onTabSelected for the login check and currentIndex.
			fragments.get(pos).onResume();
			MainAct.this.onTabSelected(pos);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that the next onResume reads its push extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.initParam = getIntent();
		// context is this activity, which implements GoodsListActInterface, so this reads back the
		// intent just assigned.
		if (context instanceof GoodsListActInterface) {
			initParam = ((GoodsListActInterface) context).getInitParam();
		}
		// 根据推送参数跳转页面
		Intent intent = getIntent();
		// The "fragment" extra maps user→4, goods→1, announce→2, home→0, cart→3; any other value
		// leaves the tab unchanged.
		if (null != intent && null != intent.getExtras()) {
			String fragment = intent.getExtras().getString("fragment");
			// 通知页面
			if (null != fragment && "user".equals(fragment)) {
				onTabSelected(4);
			} else if (null != fragment && "goods".equals(fragment)) {
				onTabSelected(1);
			} else if (null != fragment && "announce".equals(fragment)) {
				onTabSelected(2);
			} else if (null != fragment && "home".equals(fragment)) {
				onTabSelected(0);
			} else if (null != fragment && "cart".equals(fragment)) {
				onTabSelected(3);
			}
		}
		// 清空 Intent，避免重复跳转
		setIntent(null);
		// 刷新购物车数量
		if (getExecutor() != null) {
			getExecutor().myHandler.sendEmptyMessage(2455);
		}
	}

	@Override
	public void onTabSelected(int index) {
		// 刷新全部商品的大类选中码
		if (index != 1 && !Code.SELECT_KEYWORKS.equals("")) {
			Code.SELECT_KEYWORKS = "";
			MainGoodsClassFragment.myHandler.sendEmptyMessage(4444);
		}
		// 使五个菜单相互不影响
		if (currentIndex != index) {
			currentIndex = index;
			pager.setCurrentItem(index);
			if (index == 3
					|| index == 4) {
				// The cart and user tabs need a logged-in user; if login is cancelled,
				// onActivityResult falls back to tab 0.
				if (myApp.getUseInfoVo() == null) {
					Intent intent = new Intent(this, UserLoginAct.class);
					if (index == 3) {
						intent.putExtra("select", "cart");
					} else if (index == 4) {
						intent.putExtra("select", "user");
					}
					startActivityForResult(intent, 10010);
				}
			}
		}
	}

	@Override
	public boolean isUpdate() {
		return isUpdate;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false; only back triggers the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		// The first press sets the flag and shows the toast; a second press within 2 seconds
		// finishes the activity, otherwise the timer clears the flag and cancels itself.
		if (!isExit) {
			isExit = true;
			myApp.showToastInfo("再按一次准备退出");
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 2秒内没有再次按下返回键，则取消退出状态
		} else {
			finish();
		}
	}

}
