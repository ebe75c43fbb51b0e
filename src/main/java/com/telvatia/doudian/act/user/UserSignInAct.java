package com.telvatia.doudian.act.user;

import com.telvatia.doudian.MyActivity;

/** 签到 */
public class UserSignInAct extends MyActivity {
}
