/*
 * Builds two dialogs. The recharge dialog writes the entered amount into a given TextView. The
 * score-exchange dialog checks a quantity and hands it to an OnExchangeListener. Neither dialog
 * keeps state between calls, because each call builds new views.
 */
package com.telvatia.doudian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatia.doudian.Tools.KeyboardDialog;

/**
 * 公用对话框
 */
public class DialogGetter {

    /** 逗分兑换 */
    public interface OnExchangeListener {
        void exchange(String exchangeNumber);
    }

    /**
     * 充值其他金额: 用数字键盘输入金额，确定后写到 tv
     */
    public Dialog getCZDialog(final Context context, final TextView tv) {
        final EditText et = new EditText(context);
        et.setHint("请输入充值金额");
        // The field is not focusable, so tapping it does not raise the system keyboard; the click
        // handler creates a KeyboardDialog for this field instead.
        et.setFocusable(false);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new KeyboardDialog(context, et, -1, -1).showKeyBoardDialog();
            }
        });
        return new AlertDialog.Builder(context).setTitle("其他金额").setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String money = et.getText().toString().trim();
                        if (money.equals("")) {
                            Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
                        } else if (money.length() > 9) {
                            Toast.makeText(context, "充值金额太大", Toast.LENGTH_SHORT).show();
                        } else {
                            // Parsing and printing back normalises the text, e.g. "0050" is
                            // written to tv as "50".
                            tv.setText(String.valueOf(Integer.parseInt(money)));
                        }
                    }
                }).setNegativeButton("取消", null).create();
    }

    /**
     * 逗分兑换: 每 perScore 逗分兑换1个，最多 ygbCount 个；点“兑换”交给 listener，由调用者关闭
     */
    public Dialog getExchangeScore(final Context context, String scoreBalance, String perScore, final String ygbCount,
            final OnExchangeListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. 32 px at density 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setText("可用逗分: " + scoreBalance + "\n每" + perScore + "逗分兑换1逗点，最多可兑换" + ygbCount + "逗点");
        layout.addView(tip);
        final EditText et = new EditText(context);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setHint("兑换数量");
        layout.addView(et);
        // The exchange button sits inside the layout rather than being a dialog button, so a click
        // does not close the dialog; the caller dismisses it after handling exchange.
        Button btn = new Button(context);
        btn.setText("兑换");
        layout.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et.getText().toString().trim();
                if (number.equals("") || Integer.parseInt(number) <= 0) {
                    Toast.makeText(context, "请输入兑换数量", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(number) > Integer.parseInt(ygbCount)) {
                    Toast.makeText(context, "最多可兑换" + ygbCount + "逗点", Toast.LENGTH_SHORT).show();
                } else {
                    listener.exchange(number);
                }
            }
        });
        return new AlertDialog.Builder(context).setTitle("逗分兑换").setView(layout)
                .setNegativeButton("取消", null).create();
    }
}
