/*
 * Runs the card payment page: it shows the card in use, asks the server to send an SMS
 * verification code and then submits that code to complete the payment. onCreateView loads the
 * layout and drawables by name from a separate resource package, init finds the views and starts
 * the first countdown, and setListener attaches the handlers. The code button chooses a debit or
 * credit request from PayActivity.actionFlag; on success the card data is copied into static
 * BankConstants fields and the countdown restarts. Each network call runs on its own thread, and
 * its result is handed back to the main thread through mHandler, which closes the progress dialog
 * and then shows a toast or opens the result page.
 */
package com.valnoza.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;
import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.net.NetConnection;
import com.valnoza.sdk.util.BankConstants;
import com.valnoza.sdk.util.DataManager;
import com.valnoza.sdk.util.T;

import java.util.ArrayList;

/**
 * Holds the order and card holder data given at construction; the same values are sent with every
 * code request made from this page.
 */
public class PayBankF extends Fragment {
    private ImageButton keyboard_btn, backup_btn;
    /**
     * Results of the three network calls; each is written on a worker thread and read only inside
     * the runnable that thread posts to mHandler.
     */
    Netable bankResult,creditResult,payResult;
    private Button last_btn, confirm_btn;
    Button code_btn, pay_btn;
    private RelativeLayout cv, cd;
    RelativeLayout ce;
    /**
     * Card holder data from the constructor; validthru and cvv2 are sent and stored only on the
     * credit card path.
     */
    String orderid,  card,idCard,name,phone  ,validthru,cvv2;
    private TextView bankname_tv, cardnum_tv, cardtype_tv;
    private ReflectResource resR;
    private RelativeLayout cardbgrel, usefuldate_rel, cvn2_rel;
    private LinearLayout bankcard_content_ll;
    EditText code_et;
    NetConnection conn;
    ProgressDialog pd;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
     * the posted view updates rely on that being the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Keys for the on-screen digit keyboard, filled in init in the order the grid shows them.
     */
    private ArrayList<Card> cardList = new ArrayList<Card>();
    private GridView gridview_home;
    private CreditAdapter adapter;
    /**
     * Passed to every NetConnection call, and also supplies the product name and amount shown on
     * the result page.
     */
    Netable verifi;
    private String bankName;
    /**
     * Only stores the values; all view work waits for onCreateView, because no views exist before
     * it.
     */
    public PayBankF (Netable verifi,String orderid,String card,String idCard,String name,String phone  ,String validthru,String cvv2 ,String bankName){
        this.bankName=bankName;
        this.verifi=verifi;
        this. orderid=orderid;    this. card=card;this. idCard=idCard;
        this. name=name;this. phone=phone  ;this. validthru=validthru;this. cvv2=cvv2;
    }
    /**
     * Submits the SMS code with verifi and the orderid field to finish the payment. pay_btn calls
     * it for both card types, and it sends the constructor's orderid rather than
     * BankConstants.Orderid.
     */
    final void doBankPayment(final String code) {
        pd.show();
        new Thread() {
            public void run() {
                super.run();
                payResult = conn.bankPayment(verifi, orderid,
                        code);
                // Everything after the network call touches views, so it is posted back to the
                // handler's thread instead of running on this worker thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        pd.cancel();
                        if (payResult  != null) {
                            // "0000" is the success code for all three calls in this class. Only
                            // on success does the activity move to the result page with the
                            // product name and amount.
                            if ("0000".equals(payResult.getCode())) {
                                ((PayActivity) getActivity()).changeFrament(
                                        PayActivity.Flag_success,
                                        new PayResultF(verifi.getMerinfo()
                                                .getProductname(), verifi
                                                .getPaymoney()));
                            } else {
                                // A non-success result carries the server's own message, which is
                                // shown as is.
                                T.show(getActivity(),
                                        payResult .getMessage(), Toast.LENGTH_LONG);
                            }

                        } else {
                            // A null result is treated as a network failure, so the user gets the
                            // fixed "poor network" toast and no server message.
                            T.show(getActivity(),
                                    "网络不给力", Toast.LENGTH_LONG);
                        }
                    }
                });
            }

            ;
        }.start();
    }
    /**
     * Asks the server to send an SMS code for a debit card payment. On "0000", the order id
     * returned by the server and the card data go into BankConstants, and the countdown restarts;
     * on any other result, code_btn stays enabled so the user can try again.
     */
    final void doBankRequest(final String card,final String idCard,final String name,final String phone) {
        pd.show();
        new Thread() {
            public void run() {
                super.run();
                bankResult = conn.debitPhonecode(verifi, orderid,
                          card,idCard,name ,phone);
                  mHandler.post(new Runnable() {
                    public void run() {
                        pd.cancel();
                        if (bankResult != null) {
                            if ("0000".equals(bankResult.getCode())) {
                                // BankConstants fields are static, so these values outlive this
                                // fragment; they are written only after a successful request,
                                // never after a failure.
                                BankConstants.Orderid=bankResult.  getOrderid();
                                BankConstants.CardNumber=card;
                                BankConstants.PersonID=idCard;
                                BankConstants.AccountName=name;
                                BankConstants .PhoneNumber=phone;
                                // code_btn can only be clicked once a countdown has finished and
                                // re-enabled it, so no earlier countdown is still updating the
                                // label when this one starts.
                                smsCountdown();

                            } else {
                                T.show(getActivity(), bankResult
                                        .getMessage(), Toast.LENGTH_LONG);
                            }

                        } else {
                            T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
                        }
                    }
                });
            }


        }.start();
    }
    /**
     * Credit card version of doBankRequest. It also sends validthru and cvv2, and on success
     * stores both in BankConstants along with the other card data.
     */
    final void doCreitRequest(final String card,final String idCard,final String name,final String phone  ,final String validthru,final String cvv2) {
        pd.show();
        new Thread() {
            public void run() {
                super.run();
                creditResult = conn.creditPhonecode(verifi, orderid,
                         card,idCard,name,phone,validthru,cvv2);
                mHandler.post(new Runnable() {
                    public void run() {
                        pd.cancel();
                        if (creditResult != null) {
                            if ("0000".equals(creditResult.getCode())) {
                                BankConstants.Orderid=creditResult.getOrderid();
                                BankConstants.CardNumber=card;
                                BankConstants.PersonID=idCard;
                                BankConstants.AccountName=name;
                                BankConstants .PhoneNumber=phone;
                                BankConstants.VALIDTHRU=validthru;
                                BankConstants.CVV2=cvv2;
                                smsCountdown();

                            } else {
                                T.show(getActivity(), creditResult
                                        .getMessage(), Toast.LENGTH_LONG);
                            }

                        } else {
                            T.show(getActivity(), "网络不给力", Toast.LENGTH_LONG);
                        }
                    }
                });
            }

            ;
        }.start();

    }

    /**
     * Resolves every widget by name through resR, so resR must already be set. It gives the
     * widgets their drawables, labels the card type, and hides the card panel, both content panels
     * and the keyboard. card must have at least four characters, or the substring for the masked
     * number throws.
     */
    private void init(View view) {
        conn = new NetConnection(getActivity(), 60000,
                60000);
        bankname_tv = (TextView) resR.getResApkWidgetView(view, "bankname_tv");
        backup_btn = (ImageButton) resR.getResApkWidgetView(view, "backup_btn");
        keyboard_btn = (ImageButton) resR.getResApkWidgetView(view,
                "keyboard_btn");
        confirm_btn = (Button) resR
                .getResApkWidgetView(view, "confirm_btn");
        last_btn = (Button) resR
                .getResApkWidgetView(view, "last_btn");
        cardnum_tv = (TextView) resR.getResApkWidgetView(view, "cardnum_tv");
        cardtype_tv = (TextView) resR.getResApkWidgetView(view, "cardtype_tv");
        code_btn = (Button) resR.getResApkWidgetView(view, "code_btn");
        pay_btn = (Button) resR.getResApkWidgetView(view, "pay_btn");
        code_et = (EditText) resR.getResApkWidgetView(view, "code_et");
        cardbgrel = (RelativeLayout) resR.getResApkWidgetView(view,
                "cardbgrel");
        usefuldate_rel = (RelativeLayout) resR.getResApkWidgetView(view,
                "usefuldate_rel");
        bankcard_content_ll = (LinearLayout) resR.getResApkWidgetView(view,
                "bankcard_content_ll");
        cvn2_rel = (RelativeLayout) resR.getResApkWidgetView(view, "cvn2_rel");
        cardbgrel.setBackgroundDrawable(resR.getResApkDrawable("pay_card_bg"));
        usefuldate_rel.setBackgroundDrawable(resR
                .getResApkDrawable("ni_background"));
        cvn2_rel.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        code_et.setBackgroundDrawable(resR.getResApkDrawable("ni_background"));
        bankcard_content_ll.setBackgroundDrawable(resR
                .getResApkDrawable("zsht_pass_bg"));
        // Kept hidden from the start, so its click toggle in setListener does nothing until the
        // panel is shown.
        bankcard_content_ll.setVisibility(View.GONE);
        cv = (RelativeLayout) resR
                .getResApkWidgetView(view,
                        "bankcard_password_cvn2_usefuldate_creditcard_content_rel");
        cd = (RelativeLayout) resR
                .getResApkWidgetView(view,
                        "bankcard_password_cvn2_usefuldate_bankcard_content_rel");
        ce = (RelativeLayout) resR.getResApkWidgetView(view,
                "new_pp_keyboardLayout");

        // A StateListDrawable uses the first entry whose states all match, so pressed-and-enabled
        // must come before enabled-only. Otherwise a pressed button would match the enabled entry
        // and never show the pressed image.
        StateListDrawable lsd1 = new StateListDrawable();
        lsd1.addState(
                new int[] { android.R.attr.state_pressed,
                        android.R.attr.state_enabled },
                resR.getResApkDrawable("zsht_btn_complete_pressed"));
        lsd1.addState(new int[] { android.R.attr.state_enabled },
                resR.getResApkDrawable("zsht_btn_complete_normal"));
        // Shown while pay_btn is disabled, which the text watcher in setListener does whenever
        // code_et is empty.
        lsd1.addState(new int[] { -android.R.attr.state_enabled },
                resR.getResApkDrawable("zsht_btn_complete_disabled"));
        pay_btn.setBackgroundDrawable(lsd1);

        StateListDrawable lsd3 = new StateListDrawable();
        lsd3.addState(new int[] { -android.R.attr.state_enabled },
                resR.getResApkDrawable("zsht_btn_authcode_disabled"));
        lsd3.addState(new int[] { android.R.attr.state_enabled },
                resR.getResApkDrawable("zsht_btn_authcode_normal"));
        lsd3.addState(new int[] { android.R.attr.state_enabled,
                        android.R.attr.state_pressed },
                resR.getResApkDrawable("zsht_btn_authcode_normal"));
        code_btn.setBackgroundDrawable(lsd3);

        // Uses the bank name given to the constructor; nothing on this page looks it up.
        bankname_tv.setText(bankName);
        // Flag_bankpay marks a debit card (储蓄卡). Any other value is treated as a credit card.
        if (PayActivity.actionFlag == PayActivity.Flag_bankpay) {
            cardtype_tv.setText("储蓄卡");
        } else {
            cardtype_tv.setText("信用卡");
        }
        // Show only the last four digits of the card number
        cardnum_tv.setText(cardnum_tv
                        .getText()
                        .toString()
                        .replace("9999",
                                card.substring(card.length() - 4
                                        )));

        // All three start hidden; only ce can be shown again, through the isOpen toggle.
        cv.setVisibility(View.GONE);
        cd.setVisibility(View.GONE);
        ce.setVisibility(View.GONE);
        // Nine entries named "1" to "9" in that order, passed to CreditAdapter together with the
        // item layout name and resR.
        Card c1 = new Card();
        c1.setName("1");
        cardList.add(c1);
        Card c2 = new Card();
        c2.setName("2");
        cardList.add(c2);
        Card c3 = new Card();
        c3.setName("3");
        cardList.add(c3);
        Card c4 = new Card();
        c4.setName("4");
        cardList.add(c4);
        Card c5 = new Card();
        c5.setName("5");
        cardList.add(c5);
        Card c6 = new Card();
        c6.setName("6");
        cardList.add(c6);
        Card c7 = new Card();
        c7.setName("7");
        cardList.add(c7);
        Card c8 = new Card();
        c8.setName("8");
        cardList.add(c8);
        Card c9 = new Card();
        c9.setName("9");
        cardList.add(c9);
        gridview_home = (GridView) resR.getResApkWidgetView(view,
                "keyboard_gv");
        adapter = new CreditAdapter(getActivity(),
                "idcard_keyboard_gridview_item", cardList, resR);
        gridview_home.setAdapter(adapter);

        confirm_btn.setBackgroundDrawable(resR
                .getResApkDrawable("zsht_keyboard_bg_confirm_btn"));
        backup_btn.setBackgroundDrawable(resR
                .getResApkDrawable("zsht_btn_password_gray"));
        backup_btn.setImageDrawable(resR
                .getResApkDrawable("zsht_keyboard_backup_portrait"));
        keyboard_btn.setBackgroundDrawable(resR
                .getResApkDrawable("zsht_btn_password_gray"));
        keyboard_btn.setImageDrawable(resR
                .getResApkDrawable("zsht_hide_keyboard_landscape"));
        last_btn.setBackgroundDrawable(resR
                .getResApkDrawable("zsht_btn_password_white"));
        // The dialog cannot be dismissed by back or by an outside touch, so only the posted result
        // handler closes it, by calling pd.cancel() after each request.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("");
        pd.setMessage("加载中,请稍候");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        // Runs on every page open, so code_btn starts disabled and the user waits about 120
        // seconds before the first manual request.
        smsCountdown();

    }

    private void setListener() {
        bankcard_content_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isOpen starts false, which matches ce being hidden in init; each click flips
                // both the flag and the keyboard's visibility.
                if (isOpen) {
                    isOpen = false;
                    ce.setVisibility(View.GONE);
                } else {
                    isOpen = true;
                    ce.setVisibility(View.VISIBLE);
                }
            }
        });
        code_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the card type label in init: Flag_bankpay means a debit request,
                // and every other value means a credit request.
                boolean type = PayActivity.Flag_bankpay == PayActivity.actionFlag;
                if (type) {
                    doBankRequest(card,idCard,name,phone);
                } else {
                    doCreitRequest(  card,idCard,name,phone,validthru,cvv2);
                }
            }
        });
        code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field rather than s, which holds the same text; for example, typing
                // "1" enables pay_btn and deleting back to "" disables it again.
                if (code_et.getText().toString().length() > 0) {
                    pay_btn.setEnabled(true);
                } else {
                    pay_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pay_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before the modal progress dialog appears.
                hideInputMethod();
                String code = code_et.getText().toString();
                // Only emptiness is checked here; the code's length and format are left to the
                // server.
                doBankPayment(  code);

            }
        });

    }

    /**
     * Tracks whether the keyboard layout ce is currently shown; it is read and flipped only by the
     * card panel's click handler.
     */
    boolean isOpen;
    /**
     * Holds the most recent countdown thread so that onDestroyView can interrupt it.
     */
    private Thread countdown;

    /**
     * Disables the code button and counts down on a background thread. The label is updated
     * through mHandler, since views may only change on the main thread. i runs from 119 to 0 with
     * a one-second sleep before each step, so the button is re-enabled after about 120 seconds.
     * The count stops when the page's views are destroyed.
     */
    final void smsCountdown() {
        code_btn.setEnabled(false);
        countdown = new Thread() {
            public void run() {
                try {
                    for (int i = 119; i >= 0; i--) {
                        // Sleeping before each post means the first label, ending in "(119)",
                        // appears one second after the button is disabled. An interrupt during a
                        // sleep throws InterruptedException, which is caught, so the closing post
                        // that re-enables the button never runs.
                        Thread.sleep(1000);
                        // The posted runnable can only capture a final variable, so each step
                        // copies i into temp.
                        final int temp = i;

                        mHandler.post(new Runnable() {
                            public void run() {
                                code_btn.setText("获取验证码(" + temp
                                                + ")");
                            }
                        });
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            code_btn.setText("获取验证码");
                            code_btn.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        };
        countdown.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countdown is always set by init during onCreateView, so it is not null here.
        // Interrupting it stops any further posts from changing code_btn after its view is gone.
        countdown.interrupt();
    }

    /**
     * If nothing has focus, getCurrentFocus()
     * returns null; the catch absorbs this, and the keyboard simply stays as it is.
     */
    public void hideInputMethod() {
        try {
            // If the fragment is detached, getActivity() returns null; the resulting exception is
            // absorbed by the same catch.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Resources are loaded from the package named by DataManager.ResAPK and looked up by name
        // under "com.valnoza.libs". resR must be set before init() runs, because every view lookup
        // there goes through it.
        Resources res = GetOtherApkRes.getResources(getActivity(),
                DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        // One layout, credit_layout, serves both card types; init adjusts only the type label from
        // actionFlag.
        View rootView = resR.getResApkLayoutView(getActivity(), "credit_layout");
        // init must run before setListener, because the listeners attach to the views that init
        // looks up.
        init(rootView);
        setListener();
        return rootView;
    }
}
