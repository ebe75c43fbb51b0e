/*
 * Drives MainAct's goods tab, the fragment at pager item 1. The test picks categories and sort
 * orders, pulls up for the next page, adds to the cart, opens a detail page, and switches the
 * network off and on. The ids helper turns the grid into a comma string, and the tap helpers wait
 * until it matches. The second test uses a recording HttpServer to check the price_area that
 * MainAct's message 999 leads to.
 */
package com.telvatia.doudian.act.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;
import com.telvatia.doudian.GlobalConfig;
import com.telvatia.doudian.R;
import com.telvatia.doudian.TestShop;
import com.telvatia.doudian.act.goods.GoodsDetailAct;
import com.telvatia.doudian.bean.CategoryBean;
import com.telvatia.doudian.bean.YgGoodsBean;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGoodsClassFragmentTest {
	/**
	 * tab and grid are set at the start of the first test. The helpers read them, so they only
	 * work after that.
	 */
	private View tab;
	private GridView grid;

	/** 商品格里的商品号，占位项为 null */
	private String ids() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each id is followed by a comma, so three items read like "9,8,null,", where null is
			// a placeholder item.
			s.append(((YgGoodsBean) grid.getAdapter().getItem(i)).getGoods_id()).append(',');
		}
		return s.toString();
	}

	/** 点视图，等商品格变成 expected */
	private void tapAndSee(View v, String expected) throws Exception {
		v.performClick();
		TestShop.waitFor(() -> ids().equals(expected));
	}

	/** 左侧分类的第 row 行（0 起）被点 */
	private void tapCategory(ListView list, int row, String bar, String expected) throws Exception {
		// Category positions are one past the row, because position 0 is taken by the list's
		// header view.
		list.performItemClick(null, row + 1, row + 1);
		TestShop.waitFor(() -> ids().equals(expected));
		assertEquals(bar, ((TextView) tab.findViewById(R.id.actionbar_tv_name)).getText().toString());
	}

	@Test
	public void goodsByCategorySortZonePageCartDetailAndNoNetwork() throws Exception {
		TestShop.start();
		TestShop.signIn("doudou", "doudou123");
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = controller.get();
		tab = main.getExecutor().getItem(1).getView();
		grid = (GridView) tab.findViewById(R.id.goods_list_goods_class);
		final ListView categories = ((PullToRefreshListView) tab.findViewById(R.id.goods_list_category_class))
				.getRefreshableView();
		// More than 7 entries means the 7 categories plus the non-category entries that the name
		// loop skips.
		TestShop.waitFor(() -> ids().equals("9,8,6,4,2,1,") && categories.getAdapter().getCount() > 7);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			Object item = categories.getAdapter().getItem(i);
			names.append(item instanceof CategoryBean ? ((CategoryBean) item).getName() + "," : "");
		}
		assertEquals("十元专区,百元专区,限购专区,手机数码,电脑办公,家用电器,其他商品,", names.toString());

		// 专区经 1111 按 price_area 过滤，普通分类按 class_id，"全部分类" 复原
		tapCategory(categories, 0, "十元专区", "6,10,11,null,");
		tapCategory(categories, 1, "百元专区", "8,7,");
		tapCategory(categories, 2, "限购专区", "9,10,");
		tapCategory(categories, 3, "手机数码", "2,1,3,null,");
		tapAndSee(tab.findViewById(R.id.category_left_text_allClass), "9,8,6,4,2,1,");
		// 五种排序
		tapAndSee(tab.findViewById(R.id.goods_order_favorate_class), "8,3,1,7,2,12,");
		tapAndSee(tab.findViewById(R.id.goods_order_announce_time_class), "9,5,10,8,11,6,");
		tapAndSee(tab.findViewById(R.id.goods_order_value_low2high_class), "10,5,9,11,6,12,");
		tapAndSee(tab.findViewById(R.id.goods_order_value_high2low_class), "2,1,4,8,3,7,");
		tapAndSee(tab.findViewById(R.id.goods_order_sale_time_class), "9,8,6,4,2,1,");

		// 滚到底再上拉：连不上服务器时不翻页，再上拉时第 2 页接在后面
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.goods_list_category_scroll);
		// The grid is scrolled to the bottom so the pull-up starts from the end of the content.
		scroll.getRefreshableView().scrollTo(0, 100000);
		String host = GlobalConfig.HOST;
		// A port that was opened and then closed refuses connections, so the next request fails
		// right away.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		TestShop.pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
		TestShop.pullUp(scroll);
		TestShop.waitFor(() -> "服务器连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The host is restored and the pull repeated. This time page 2's six ids come after the
		// first six.
		TestShop.pointAt(host);
		TestShop.pullUp(scroll);
		TestShop.waitFor(() -> ids().equals("9,8,6,4,2,1,12,7,3,10,5,11,"));

		// 加入购物车：角标为 1；点商品打开详情
		View row = grid.getAdapter().getView(1, null, grid);
		row.findViewById(R.id.home_class_goods_addCart).performClick();
		// Idling lets the cart badge update before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = main.getExecutor().value;
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		row.findViewById(R.id.goods_lay).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("current_goods_id"));
		assertEquals("6", detail.getStringExtra("current_stage_id"));

		// 断网回到界面：无网络面板；断网时重试只提示，联网后重试恢复商品
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network infos are kept so they can be put back afterwards.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), active = cm.getActiveNetworkInfo();
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
		// Having no active network is the state that shows the no-network panel.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Pausing and resuming makes the tab check the network again.
		controller.pause().resume();
		ViewGroup noNet = (ViewGroup) tab.findViewById(R.id.comm_no_net_class);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.class_goods_layout).getVisibility());
		// The panel's first child is the retry button.
		noNet.getChildAt(0).performClick();
		TestShop.waitFor(() -> "网络连接异常,请检查无线网络是否已开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, noNet.getVisibility());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(active);
		noNet.getChildAt(0).performClick();
		// With the network back, retrying hides the panel and shows the goods layout again.
		TestShop.waitFor(() -> noNet.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.class_goods_layout).getVisibility());
	}

	/** 发出的各个商品请求的 price_area */
	private static List<String> goods(List<String> sent) {
		List<String> goods = new ArrayList<String>();
		for (String request : sent) {
			// Wrapping the query in "&" on both sides lets the pattern match price_area wherever
			// it is. For example, "/yg_goods.do?page=1&price_area=10" gives
			// "&page=1&price_area=10&", from which "10" is taken.
			String q = "&" + request.substring(request.indexOf('?') + 1) + "&";
			if (request.contains("/yg_goods.do?")) {
				goods.add(q.replaceAll(".*&price_area=([^&]*)&.*", "$1"));
			}
		}
		return goods;
	}

	/** 别的界面经 MainAct 的 999 (转 1111) 设专区时商品请求带的 price_area：负的取反，-1 不变，其余为 0 */
	@Test
	public void plateIdsMapToPriceArea() throws Exception {
		// The server thread writes to this list while the test reads it.
		final List<String> sent = new CopyOnWriteArrayList<String>();
		// Every request gets an empty success reply, so only the requests themselves matter.
		HttpServer server = TestShop.answering("{\"res_code\":1,\"yg_goods_array\":[],\"all_class_array\":[]}", sent);
		try {
			Robolectric.buildActivity(MainAct.class).setup();
			TestShop.waitFor(() -> sent.size() > 0);
			// The pause lets the requests made at startup finish before n is counted.
			Thread.sleep(300);
			// Each pair is a plate id and the price_area expected for it: -10 gives 10, -100 gives
			// 100, -1 gives -1, and 5 gives 0.
			String[] plates = { "-10", "10", "-100", "100", "-1", "-1", "5", "0" };
			for (int i = 0; i < plates.length; i += 2) {
				int n = goods(sent).size();
				Bundle bundle = new Bundle();
				bundle.putString("current_plate_id", plates[i]);
				// The message has what 999 and obj "1" and carries the plate id in its data
				// bundle, as another screen would send it.
				Message msg = MainAct.myHandler.obtainMessage(999, "1");
				msg.setData(bundle);
				msg.sendToTarget();
				TestShop.waitFor(() -> goods(sent).size() > n);
				// The first goods request sent after the message carries the expected price_area.
				assertEquals(plates[i + 1], goods(sent).get(n));
			}
		} finally {
			server.stop(0);
		}
	}
}
