package com.telvatia.doudian.act.user;

import com.telvatia.doudian.MyActivity;

/** 设置 */
public class UserSettingsAct extends MyActivity {
}
