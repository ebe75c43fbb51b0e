/*
 * Builds the payment-method picker screen of the pay flow. onCreateView loads the "home" layout
 * from a separate resource APK. init turns the order's pay channel list into grid cards and fills
 * in the product name and amount, and setListener maps each card type to a server request. Each
 * request runs on a new background thread, stores its reply in a field, then posts to mHandler,
 * which dismisses the shared dialog pd and either switches PayActivity to the next fragment or
 * shows a toast. init must run before setListener, which reads gridview_home, pd and cardList.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.entities.Paychannelinfo;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.MyApplication;
import com.valnoza.sdk.util.T;
import com.valnoza.sdk.util.encode.CryptTool;

import java.util.ArrayList;

public class HomeF extends Fragment {
	/**
	 * Order data passed in by the caller; read for merchant info, amount and key, and updated in
	 * place with fields from the reply on the wallet branches.
	 */
	Netable verifi;
	
	/**
	 * Grid position indexes this list, and each card's type selects the branch taken in
	 * setListener.
	 */
	ArrayList<Card> cardList = new ArrayList<Card>();
	private ReflectResource resR;
	private GridView gridview_home;
	private TextView tv_pay_money;
	private TextView name_tv;
	private MyAdapter adapter;
	NetConnection conn;
	/**
	 * Bound to the looper of the thread that creates the fragment; worker threads post their UI
	 * work through it.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Written by worker threads and read in the posted runnables; case 7 reuses aliResult and
	 * wxResult.
	 */
	Netable result=null;
	Netable bankResult=null;
	Netable netableResult=null;
	Netable wxResult=null;
	Netable aliResult=null;
	
	MyApplication app;
	//添加返回参数
	ArrayList<String> typeResult = new ArrayList<String>();
	/**
	 * Parallel to typeResult: entry i holds the quota values for stock name i, both rebuilt by
	 * case 3.
	 */
	ArrayList<ArrayList<String>> numberResult = new ArrayList<ArrayList<String>>();
	ProgressDialog pd;
	
	public HomeF(Netable verifi) {
		super();
		this.verifi = verifi;
	}
	
	// flagCredit "1" opens the credit card page, anything else the debit card page
	final void doBankCardInit(final String flagCredit){
			// Shown before the thread starts and cancelled in the posted runnable on every
			// outcome, so the user cannot tap again while waiting.
			pd.show();
			new Thread(){
				@Override
				public void run() {
					// Blocking call kept off the main thread; a null reply is reported as a
					// network failure toast.
					bankResult = conn.quickPayment(verifi, flagCredit);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pd.cancel();
							if (bankResult!=null) {
				            	  if("0000".equals(bankResult.getCode())){
				            		  // On code "0000" the order id goes into static BankConstants
				            		  // and the card fields are cleared, so PaymentF starts with
				            		  // no card details from an earlier order.
				            		  BankConstants.Orderid = bankResult.getOrderid();
				            		  BankConstants.CardNumber = "";
					    	      	  BankConstants.PersonID = "";
					    	      	  BankConstants.AccountName = "";
					    	      	  BankConstants.PhoneNumber = "";
					    	      	  BankConstants.VALIDTHRU = "";
					    	      	  BankConstants.CVV2 = "";
				            		  if (("1").equals(flagCredit)) {
										((PayActivity)getActivity()).changeFrament(PayActivity.Flag_credit, new PaymentF(verifi, BankConstants.Orderid));
				            		  }else{
										((PayActivity)getActivity()).changeFrament(PayActivity.Flag_bank, new PaymentF(verifi, BankConstants.Orderid));
									  }
				            	  }else{
									T.show(getActivity(), bankResult.getMessage(), Toast.LENGTH_LONG);
				            	  }
				              }else{
									T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
							  }
				         }
					});
				}
			}.start();

	}
	
	private void init(View view){
		// Each known channel code adds cards in list order; "100002" adds two (debit type 1,
		// credit type 2), unknown codes add none and repeated codes add repeated cards. Example:
		// channels "100002","100005" give three cards of types 1, 2, 5.
		ArrayList<Paychannelinfo> paychannelinfo = verifi.getPaychannelinfo();
		for (int i = 0; i < paychannelinfo.size(); i++) {
			if ("100002".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setId("zsht_debit");
				card.setName("储蓄卡");
				card.setType(1);
				cardList.add(card);
				Card card1 =new Card();
				card1.setId("zsht_credit");
				card1.setType(2);
				card1.setName("信用卡");
				cardList.add(card1);				
			}else if ("100003".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setType(4);
				card.setId("zsht_nocard");
				card.setName("充值卡");
				cardList.add(card);
			}else if ("100004".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setType(3);
				card.setId("zsht_dianka");
				card.setName("游戏点卡");
				cardList.add(card);
			}else if ("100005".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setType(5);
				card.setId("zsht_wechat");
				card.setName("微信支付");
				cardList.add(card);
			}else if ("100006".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setType(6);
				card.setId("zsht_alipay");
				card.setName("支付宝");
				cardList.add(card);
			}else if ("100022".equals(paychannelinfo.get(i).getPaychannel())) {
				Card card =new Card();
				card.setType(7);
				card.setId("valnoza_logo");
				card.setName("聚合富扫码支付");
				cardList.add(card);
			}
		}
		
		// Created here, before setListener, because every branch of the listener shows and cancels
		// it.
		pd = new ProgressDialog(getActivity());
		pd.setTitle("");
		pd.setMessage("加载中,请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		
		// Views are looked up by resource name through resR, since the layout comes from the
		// external resource APK.
		gridview_home = (GridView) resR.getResApkWidgetView(view,"gridview_home"); 

		adapter = new MyAdapter(getActivity(), "pp_home_grid_item", cardList, resR);
		gridview_home.setAdapter(adapter);
		
		tv_pay_money = (TextView) resR.getResApkWidgetView(view,"tv_pay_money");
		name_tv = (TextView) resR.getResApkWidgetView(view,"name_tv");
		name_tv.setText("商品名称:"+verifi.getMerinfo().getProductname());
		tv_pay_money.setText(verifi.getPaymoney());


	}

	private void setListener() {
		gridview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				// Debit (type 1) sends flag "2" and credit (type 2) sends flag "1", matching the
				// rule on doBankCardInit.
				switch (cardList.get(position).getType()) {
				case 1:
					doBankCardInit("2");
					break;
				case 2:
					doBankCardInit("1");
					break;
				case 3:
					pd.show();
					new Thread() {
						@Override
						public void run() {
							// The key is appended straight after paymoney with no separator, then
							// MD5-hashed; if hashing throws, the plain string is sent. Example:
							// merid "M1", paymoney "10", key "k" hashes "merid=M1&paymoney=10k".
							String sign = "merid="+verifi.getMerinfo().getMerid()+"&paymoney="+verifi.getPaymoney()+verifi.getMd5key();
							try {
								sign = CryptTool.md5Digest(sign);
							} catch (Exception e) {
								e.printStackTrace();
							}
							netableResult = conn.playNumber(verifi,sign);
							// Cleared on each tap so a second request does not append to the
							// groups of the first.
							typeResult.clear();
							numberResult.clear();
							if(netableResult!=null && netableResult.getGamecardtype()!=null){
			    		          // Groups consecutive entries that share a stock name; a name
			    		          // that reappears after another starts a new group. Example:
			    		          // A:10, A:20, B:50 gives typeResult [A, B] and numberResult
			    		          // [[10, 20], [50]].
			    		          String lastType="";
			    		          for (int i = 0; i < netableResult.getGamecardtype().length; i++) {
			    		        	  String stockname = netableResult.getGamecardtype()[i].getStockname();
									if(stockname.equals(lastType)){
										numberResult.get(numberResult.size()-1).add(""+netableResult.getGamecardtype()[i].getQuotavalue());
			    		        	  }else{
										  typeResult.add(stockname);
										  numberResult.add(new ArrayList<String>());
			    		        		  numberResult.get(numberResult.size()-1).add(""+netableResult.getGamecardtype()[i].getQuotavalue());
			    		        		  lastType = stockname;
			    		        	  }
			    		          }
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									pd.cancel();
									if (netableResult!=null) {
						            	  if("0000".equals(netableResult.getCode())){
						            		  // A "0000" reply with no card types left means no
						            		  // denomination fits, reported as an amount-too-large
						            		  // toast instead of opening PlayCardF.
						            		  if (typeResult.size()>0 && numberResult.size()>0) {
												  ((PayActivity)getActivity()).changeFrament(PayActivity.Flag_play,
														  new PlayCardF(netableResult.getGamecardtype(), verifi,typeResult,numberResult));
											  }else{
												    T.show(getActivity(), "金额太大,不适合此类支付方式", Toast.LENGTH_LONG);
											  }
						            	  }else {
											T.show(getActivity(), netableResult.getMessage(), Toast.LENGTH_LONG);
											
										  }
							        }else{
										T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
								     }
						          }	
							});
						}
					}.start();
					break;
				case 4:
					pd.show();
					new Thread() {
						@Override
						public void run() {
							String sign = "merid="+verifi.getMerinfo().getMerid()+"&paymoney="+verifi.getPaymoney()+verifi.getMd5key();
							try {
								sign = CryptTool.md5Digest(sign);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Same signature as the game card branch, sent to the recharge card
							// request.
							result = conn.rechargeNumber(verifi, sign);
							mHandler.post(new Runnable() {
								@Override
		 						public void run() {
									pd.cancel();
									if (result!=null) {
							            	if("0000".equals(result.getCode())){
							            		// An empty phonecardmoney array on success is
							            		// treated like the empty game card list above.
							            		if (result.getPhonecardmoney().length>0) {
												((PayActivity)getActivity()).changeFrament(PayActivity.Flag_phone,
														new RechargeF(result.getPhonecardmoney(),verifi));
												}else{
													T.show(getActivity(), "金额太大,不适合此类支付方式", Toast.LENGTH_LONG);
												}
							            	}else{
											  T.show(getActivity(), result.getMessage(), Toast.LENGTH_LONG);
											 }
							        }else{
										T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
								     }
								   }			
							  });
						}
					}.start();
		 			break;
		 		case 5:
					pd.show();
					new Thread() {
						@Override
						public void run() {
							wxResult = conn.scanCodePayment(verifi, "7");
							mHandler.post(new Runnable() {
								@Override
		 						public void run() {
									pd.cancel();
									if (wxResult!=null) {
							            	if("0000".equals(wxResult.getCode())){
												// Wallet order fields from the reply are copied into
												// verifi before it is stored in the application
												// object under "org_order" and the activity under
												// "home_f".
												verifi.setApikey(wxResult.getApikey());
												verifi.setOrderid(wxResult.getOrderid());
												verifi.setNotifyurl(wxResult.getNotifyurl());
												verifi.setMchId(wxResult.getMchId());
												verifi.setAppid(wxResult.getAppid());
												app = (MyApplication) getActivity().getApplication();
												app.putObject("org_order", verifi);
												app.putObject("home_f", getActivity());
												
												Log.i("WxF", getActivity()+"------");
												
												((PayActivity)getActivity()).changeFrament(PayActivity.Flag_wx,
														new WxF(verifi, wxResult.getMessage()));

							            	}else {
								              	T.show(getActivity(), wxResult.getMessage(), Toast.LENGTH_LONG);
											}
							        }else{
										T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
								     }
								   }			
							});
						}
					}.start();
					break;
				case 6:
					pd.show();
					new Thread() {
						@Override
						public void run() {
							aliResult = conn.scanCodePayment(verifi, "8");
							mHandler.post(new Runnable() {
								@Override
		 						public void run() {
									pd.cancel();
									if (aliResult!=null) {
							            	if("0000".equals(aliResult.getCode())){
												verifi.setApikey(aliResult.getApikey());
												verifi.setOrderid(aliResult.getOrderid());
												verifi.setNotifyurl(aliResult.getNotifyurl());
												verifi.setMchId(aliResult.getMchId());
												verifi.setAppid(aliResult.getAppid());
												// Unlike the case 5 branch, only "org_order" is
												// stored here.
												app = (MyApplication) getActivity().getApplication();
												app.putObject("org_order", verifi);

												((PayActivity)getActivity()).changeFrament(PayActivity.Flag_ali,
														new AliF(verifi,aliResult.getMessage()));

							            	}else {
										T.show(getActivity(), aliResult.getMessage(), Toast.LENGTH_LONG);
											}
							        }else{
										T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
								     }
								   }			
							});
						}
					}.start();
					break;
				case 7:
					pd.show();
					new Thread() {
						@Override
						public void run() {
							// Both requests run one after the other on this thread, so the dialog
							// stays up for both, and JhpF opens only when both return "0000".
							aliResult = conn.scanCodePayment(verifi, "6");
							wxResult = conn.scanCodePayment(verifi, "5");

							mHandler.post(new Runnable() {
								@Override
		 						public void run() {
									pd.cancel();
									if (aliResult!=null && wxResult!=null) {
							            if("0000".equals(aliResult.getCode()) && "0000".equals(wxResult.getCode())){
												((PayActivity)getActivity()).changeFrament(PayActivity.Flag_jhp,
														new JhpF(verifi,aliResult.getMessage(),wxResult.getMessage()));

							            	}else {
										// If the first reply succeeded the failure came from the
										// second, so its message is shown; otherwise the first
										// reply's message is shown.
										T.show(getActivity(), "0000".equals(aliResult.getCode()) ? wxResult.getMessage() : aliResult.getMessage(), Toast.LENGTH_LONG);
											}
							        }else{
										T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
								     }
								   }			
							});
						}
					}.start();
					break;
				}

			}
		});
		



	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Resources are read from the APK at DataManager.ResAPK and resolved under package
		// "com.valnoza.libs".
		Resources resources = GetOtherApkRes.getResources(getActivity(), DataManager.ResAPK);
		resR = new ReflectResource(resources, "com.valnoza.libs");
		View view = resR.getResApkLayoutView(getActivity(), "home");
		// Created before init and setListener, whose request threads all use it.
		conn = new NetConnection(getActivity(), 10000, 10000);
		
		init(view);
		setListener();
		return view;
	}
	




}
