/*
 * Shows a login screen with account-and-password login plus QQ, WeChat and Weibo sign-in,
 * remembers earlier account names, and routes the user onward after a successful login. onCreate
 * builds the static loginHandler, reads the "select" extra and looks up views, while each onResume
 * attaches the listeners through initDataView and, if isWXLogin is set, fetches the WeChat
 * profile. Password login goes through refreshData: it first asks the protocol layer to log in,
 * then on success calls itself with update false to read the stored result and pick the next
 * screen from select. QQ and Weibo results come back through onActivityResult, and WeChat through
 * the public static WX_CODE and isWXLogin fields.
 */
package com.telvatia.doudian.act.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatia.doudian.GlobalConfig;
import com.telvatia.doudian.MyActivity;
import com.telvatia.doudian.MyHttp;
import com.telvatia.doudian.MyHttpCache;
import com.telvatia.doudian.R;
import com.telvatia.doudian.Tools.SharedPreferencesUtil;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.act.main.PilotAct;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "ShowToast", "InflateParams" })
public class UserLoginAct extends MyActivity {
	// Holds the activity itself so the anonymous listeners below can pass a Context without
	// writing UserLoginAct.this.
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is static so other classes can post to it, and each onCreate replaces it.
		// Message 11 opens MainAct with source "login", posts 12 to PilotAct's static handler and
		// closes this screen; message 12 only closes it.
		loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 11:
					myApp.showToastInfo("正在进入应用...");
					Intent intent_01 = new Intent(UserLoginAct.this, MainAct.class);
					intent_01.putExtra("mainAct", "");
					intent_01.putExtra("source", "login");
					startActivity(intent_01);
					PilotAct.pilot_handler.sendEmptyMessage(12);
					finish();

				case 12:
					finish();
					break;

				default:
					break;
				}
			}
		};

		setContentView(R.layout.act_user_login);
		intents = getIntent();
		// select names the screen that asked for login ("cart", "user" or "home"); after a
		// successful login refreshData uses it to choose a message, and a null or unknown value
		// sends none and just finishes.
		select = intents.getStringExtra("select");
		initBarView();
		initView();
	}

	private void initBarView() {
		Button btn_left = (Button) this.findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundResource(R.drawable.actionbar_btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cancelled result tells a caller that started this screen for a result that
				// no login took place.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		btn_left.setVisibility(View.VISIBLE);

		TextView tv_barname = (TextView) this.findViewById(R.id.actionbar_tv_name);
		tv_barname.setText("用户登录");
	}

	// 返回键点击事件
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	// 返回键
	public boolean onKeyDown(int KeyCode, KeyEvent event) {

		// The back key sets the cancelled result and finishes here, and the event still goes on to
		// super, so the default back handling runs as well.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(KeyCode, event);
	}

	// Only looks up views; listeners and cached names are bound later by initDataView from
	// onResume, so every field here must be set before the first onResume.
	private void initView() {
		login_toregiest = (TextView) this.findViewById(R.id.login_toregiest);
		et_username = (EditText) this.findViewById(R.id.login_et_usename);

		login_cancle = (ImageView) findViewById(R.id.login_cancle);
		login_nameCache = (ImageView) this.findViewById(R.id.login_nameCache);
		login_extends_listView = (ListView) this.findViewById(R.id.login_extends);

		login_forgetpwd = (TextView) this.findViewById(R.id.login_forgetpwd);

		et_pwd = (EditText) this.findViewById(R.id.login_et_pwd);

		btn_login = (Button) this.findViewById(R.id.login_btn);

		login_way_QQ = (LinearLayout) findViewById(R.id.login_way_QQ);
		login_way_wechat = (LinearLayout) findViewById(R.id.login_way_wechat);
		login_way_weibo = (LinearLayout) findViewById(R.id.login_way_weibo);

		login_about = (TextView) findViewById(R.id.login_about);
		login_explain = (TextView) findViewById(R.id.login_explain);
		login_protocal = (TextView) findViewById(R.id.login_protocal);

	}

	// 数据绑定
	public void initDataView() {
		// initDataView runs on every onResume, so the cached account list is read again from
		// preferences each time the screen returns.
		login_toregiest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent_01 = new Intent(UserLoginAct.this, UserRegisterAct.class);
				startActivity(intent_01);
			}
		});
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field hides both the dropdown and the clear icon; typing again does
				// not bring them back in this listener.
				if (et_username.getText().length() == 0) {
					login_extends_listView.setVisibility(View.GONE);
					login_cancle.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 文本框失去焦点
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					login_extends_listView.setVisibility(View.GONE);
				}
			}
		});

		// The cache is one comma-separated string, e.g. "a,b" gives nameList [a, b], and the first
		// entry is prefilled.
		String usernameCache = SharedPreferencesUtil.getString(GlobalConfig.APP, "usernameCache", "", context).trim();
		// An empty cache still splits into a one-element list holding "", so the empty check below
		// decides visibility instead of the list size.
		nameList = Arrays.asList(usernameCache.split(","));
		if (usernameCache.equals("") || usernameCache == null) {
			login_cancle.setVisibility(View.GONE);
			login_nameCache.setVisibility(View.GONE);
		} else {
			// 返回本页时保留已输入的账号
			if (et_username.getText().length() == 0) {
				// Prefill only when the field is empty, so text typed before leaving the screen is
				// kept.
				et_username.setText(nameList.get(0));
			}
			login_cancle.setVisibility(View.VISIBLE);
			login_nameCache.setVisibility(View.VISIBLE);

			// isExtends true is the collapsed state, so the next tap on the arrow expands the
			// list.
			accountAdapter = new AccountAdapter(context, nameList);
			isExtends = true;

		}
		login_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_username.setText("");
				login_cancle.setVisibility(View.GONE);
				login_extends_listView.setVisibility(View.GONE);
			}
		});
		login_nameCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between showing the list with the up icon and hiding it with the
				// down icon; isExtends records which tap comes next.
				if (isExtends) {
					login_extends_listView.setVisibility(View.VISIBLE);
					login_nameCache.setBackgroundResource(R.drawable.icon_up);
					isExtends = false;
				} else {
					login_extends_listView.setVisibility(View.GONE);
					login_nameCache.setBackgroundResource(R.drawable.icon_down);
					isExtends = true;
				}

			}
		});

		// When no names are cached, this call assigns no adapter and the arrow that opens the list
		// stays hidden.
		login_extends_listView.setAdapter(accountAdapter);
		login_extends_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取点击的内容
				String account = nameList.get(position);
				// position indexes nameList directly, since the adapter shows the same list in the
				// same order; picking a name returns to the collapsed state.
				et_username.setText(account);
				login_nameCache.setBackgroundResource(R.drawable.icon_down);
				isExtends = true;

				login_cancle.setVisibility(View.VISIBLE);
				login_extends_listView.setVisibility(View.GONE);
			}
		});

		// 忘记密码事件
		login_forgetpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_01 = new Intent(UserLoginAct.this, UserForgetPasswordAct.class);

				// 传递参数账号
				intent_01.putExtra("account", et_username.getText().toString());
				startActivity(intent_01);
			}
		});

		// 登录事件
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored in fields because refreshData sends username and pwd with its login
				// request.
				username = et_username.getText().toString();
				pwd = et_pwd.getText().toString();

				// getText().toString() gives an empty string rather than null, so the empty check
				// is what rejects a blank field.
				if (username == null || username.equals("")) {
					myApp.showToastInfo(getString(R.string.login_et_err_usename));
					return;
				}

				if (pwd == null || pwd.equals("")) {
					myApp.showToastInfo(getString(R.string.login_et_err_pwd));
					return;
				}

				// true forces a fresh login request even if a stored login result already exists.
				refreshData(true);
			}
		});

		// QQ登录事件
		login_way_QQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates a new Tencent instance and new listeners on every tap.
				initQQData();
				// 会话无效时才发起登录
				if (!mTencent.isSessionValid()) {
					// When the session is still valid, the tap opens no dialog and does nothing
					// more.
					mTencent.login(UserLoginAct.this, scope, loginListener);
				}

			}
		});

		// 微信登录事件
		login_way_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true); // 调用微信登录接口
				wxApi.registerApp("YOUR_WX_APP_ID"); // 将该app注册到微信
				// The flag is set before the request so that, when WeChat returns and this
				// activity resumes, onResume calls loadWXUserInfo, which reads WX_CODE.
				isWXLogin = true;
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks for profile access, which the later userinfo request needs.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				wxApi.sendReq(req);
			}
		});

		// 微博登录事件
		login_way_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo login goes through the Umeng social service with the SINA platform.
				login(SHARE_MEDIA.SINA);
			}
		});

		// "关于我们" 点击事件
		login_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the ABOUTUS content in a dialog styled with shareDialogTheme.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.ABOUTUS);
				dialog.show();
				WindowManager windowManager = UserLoginAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM; // 设置靠底处显示
				lp.width = display.getWidth(); // 设置宽度
				// The dialog sits at the bottom, full display width and 180 px shorter than the
				// display, e.g. a 1920 px tall display gives a 1740 px dialog.
				lp.height = display.getHeight() - 180; // 设置高度
				dialog.getWindow().setAttributes(lp);
			}
		});

		// "交易保障" 点击事件
		login_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same dialog and layout as the previous one, but showing the GUARANTEED content.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.GUARANTEED);
				dialog.show();
				WindowManager windowManager = UserLoginAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM; // 设置靠底处显示
				lp.width = display.getWidth(); // 设置宽度
				lp.height = display.getHeight() - 180; // 设置高度
				dialog.getWindow().setAttributes(lp);
			}
		});

		// "用户协议" 点击事件
		login_protocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same dialog and layout again, showing the AGREEMENT content.
				dialog = new UserRegisterProtocalDialog(context, R.style.shareDialogTheme, GlobalConfig.AGREEMENT);
				dialog.show();
				WindowManager windowManager = UserLoginAct.this.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM; // 设置靠底处显示
				lp.width = display.getWidth(); // 设置宽度
				lp.height = display.getHeight() - 180; // 设置高度
				dialog.getWindow().setAttributes(lp);
			}
		});

	}

	// 适配器
	public class AccountAdapter extends BaseAdapter {
		/**
		 * mList is the same list object as nameList, so item clicks and rows share positions.
		 */
		public Context mContext;
		public List<String> mList;

		public AccountAdapter(Context mContext, List<String> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so only new rows inflate the layout
			// and look up the TextView.
			if (convertView == null) {
				// Inflates with the outer activity's context, not mContext.
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.act_user_login_text, null);
				holder = new ViewHolder();

				holder.userAccount = (TextView) convertView.findViewById(R.id.login_extends_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList.size() > 0) {
				holder.userAccount.setText(mList.get(position).toString());
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView userAccount;
		}

	}

	// ********************* 初始化QQ数据 ********************
	public void initQQData() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// "all" requests every QQ permission scope.
		scope = "all";
		loginListener = new IUiListener() {

			@Override
			public void onError(UiError e) {}

			@Override
			public void onComplete(Object value) {
				if (value != null) {
					try {
						JSONObject jo = (JSONObject) value;
						// The QQ result is treated as a success only when "ret" is the string "0";
						// a missing key or a non-JSON value ends in the catch, which shows the error.
						String msg = jo.getString("ret");
						if ("0".equals(msg)) {
							String openID = jo.getString("openid");
							String accessToken = jo.getString("access_token");
							String expires = jo.getString("expires_in");

							System.out.println("qqopenid:           " + openID);

							// The openid and token set here let getQQToken build the UserInfo
							// request, whose result userInfoListener shows as a nickname toast.
							mTencent.setOpenId(openID);
							mTencent.setAccessToken(accessToken, expires);
							userInfo = new UserInfo(context, mTencent.getQQToken());
							userInfo.getUserInfo(userInfoListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApp.showToastInfo(e.getMessage());
					}
				}
			}

			@Override
			public void onCancel() {}
		};

		userInfoListener = new IUiListener() {

			@Override
			public void onError(UiError e) {}

			@Override
			public void onComplete(Object value) {
				if (value != null) {
					try {
						JSONObject jo = (JSONObject) value;
						// optString gives "" for a missing nickname, so the toast still shows.
						String nickName = jo.optString("nickname");
						myApp.showToastInfo("[ " + nickName + " ]" + " 登录成功");
					} catch (Exception e) {}
				}
			}

			@Override
			public void onCancel() {}
		};
	}

	// ********************* 微博登录 ********************
	private void login(SHARE_MEDIA platform) {
		// doOauthVerify runs Sina authorization; a non-empty uid leads to getWBUserInfo, and an
		// empty one shows an authorization-failed toast.
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(context, "start", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				System.out.println("onError==" + e.getMessage());
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(context, "onComplete", Toast.LENGTH_SHORT).show();
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					// uid不为空，获取用户信息
					getWBUserInfo(platform);
				} else {
					Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {}
		});
	}

	// 获取微博用户信息
	private void getWBUserInfo(SHARE_MEDIA platform) {
		mController.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (info != null) {
					// The whole profile map is shown as text in a toast.
					Toast.makeText(context, info.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 加载微信用户信息，昵称
	 */
	private void loadWXUserInfo() {
		// Both HTTP calls block, so they run on a new thread: the WX_CODE code is exchanged for a
		// token and openid, which then fetch the user profile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取token的url
				String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
						+ WX_CODE + "&grant_type=authorization_code";
				String tokenResult = MyHttp.GetNetIp(accessTokenUrl); // 获取返回的json数据
				// A null token response ends the thread with nothing shown.
				if (tokenResult != null) {
					try {
						JSONObject jsonObejct = new JSONObject(tokenResult); // 转成json对象
						String accessToken = jsonObejct.optString("access_token"); // 包装获取到的token
						// getString throws if openid is missing, which lands in the catch, and no
						// toast is shown.
						String openId = jsonObejct.getString("openid"); // 获取到的openid
						String userUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId; // 获取用户信息的url
						String wxUserInfo = MyHttp.GetNetIp(userUrl); // 获取返回的json数据
						JSONObject infoObject = new JSONObject(wxUserInfo); // 转成json对象
						String nickName = infoObject.optString("nickname");
						myApp.showToastInfo("[ " + nickName + " ]" + " 登录成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
		// The flag is cleared right after the thread starts, not when it ends, so a later resume
		// does not fetch again.
		isWXLogin = false;
	}

	// With update true, or with no stored result, it sends the login request; the callback hides
	// the progress dialog and on success calls refreshData(false) to read the stored result. A
	// failed request ends there.
	private void refreshData(boolean update) {
		showProgressDialog();

		if (update || null == myApp.getProtocol().fetchUserInfoLogin()) {
			myApp.getProtocol().requestUserInfoLogin(context, true, "login", username, pwd, new MyHttpCache.ResultListener() {
				@Override
				public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
					hideProgressDialog();
					if (isSucc) {
						refreshData(false);
						return true;
					}
					return false;
				}
			});

		} else {
			JSONObject rootJson = myApp.getProtocol().fetchUserInfoLogin();
			if (rootJson != null) {
				// res_code 1 means success; any other value shows res_msg as a toast and keeps
				// this screen open.
				if (1 == rootJson.optInt("res_code")) {
					if (select != null) {
						if (select.equals("cart")) {
							// "cart" and "user" post different codes to MainAct's static handler;
							// "home" posts 11 to loginHandler, which opens MainAct.
							MainAct.myHandler.sendEmptyMessage(2449);
						} else if (select.equals("user")) {
							MainAct.myHandler.sendEmptyMessage(2448);
						} else if (select.equals("home")) {
							Message msg = new Message();
							msg.what = 11;
							loginHandler.sendMessage(msg);
						}
					}
					// Runs after every successful login, whatever select holds.
					finish();
				} else {
					myApp.showToastInfo(rootJson.optString("res_msg"));
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A matching register result carries the new username and password, and a login is sent
		// with them at once.
		if (requestCode == UserLoginAct.ACT_FORRESULT_REQUESTCODE_TOREGISTER
				&& resultCode == UserLoginAct.ACT_FORRESULT_RESULTCODE_FROMREGISTER) {
			username = data.getStringExtra(GlobalConfig.ACT_INTENT_PARAM_USENAME);
			pwd = data.getStringExtra(GlobalConfig.ACT_INTENT_PARAM_PWD);
			refreshData(true);
		}

		// QQ Login
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		// WeiBo Login
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	// 恢复显示时，刷新界面显示
	protected void onResume() {
		super.onResume();
		if (UserLoginAct.isWXLogin) {
			loadWXUserInfo();
		}
		// Runs after the WeChat check, on every resume including the first.
		initDataView();
	}

	@Override
	protected void onDestroy() {
		// Logs out the QQ session this screen created, if one was created.
		if (mTencent != null) {
			mTencent.logout(this);
		}
		super.onDestroy();
		// Drops pending messages so a queued 11 cannot open MainAct after this screen is
		// destroyed.
		loginHandler.removeCallbacksAndMessages(null);
	}

	private Button btn_login;
	private EditText et_username, et_pwd;
	// true means the account list is hidden and the next arrow tap expands it.
	private boolean isExtends = false; // 标记展开状态
	private String username, pwd;
	private List<String> nameList;
	private TextView login_toregiest, login_forgetpwd, login_about, login_explain, login_protocal;
	private ImageView login_cancle, login_nameCache;
	private ListView login_extends_listView;
	private LinearLayout login_way_QQ, login_way_wechat, login_way_weibo;

	private AccountAdapter accountAdapter;
	private Dialog dialog = null;

	// Public static codes that onActivityResult compares against to recognise a return from
	// registration.
	public static int ACT_FORRESULT_REQUESTCODE_TOREGISTER = 1;
	public static int ACT_FORRESULT_RESULTCODE_FROMREGISTER = 2;

	// 新浪微博
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	// 微信
	public static IWXAPI wxApi;
	// Public static, so other classes can store the WeChat code here; loadWXUserInfo puts it into
	// the token URL.
	public static String WX_CODE = "";
	public static boolean isWXLogin = false;

	// QQ登录使用
	private UserInfo userInfo;
	private Tencent mTencent;
	private String scope;
	private IUiListener loginListener;
	private IUiListener userInfoListener;
	public Intent intents;
	public String select;
	// Static so other screens can post messages 11 or 12 to this activity.
	public static Handler loginHandler;

}
