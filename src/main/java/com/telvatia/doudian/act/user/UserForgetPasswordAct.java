package com.telvatia.doudian.act.user;

import com.telvatia.doudian.MyActivity;

/** 忘记密码(extra: account) */
public class UserForgetPasswordAct extends MyActivity {
}
