package com.telvatia.doudian.act.record;

import com.telvatia.doudian.MyActivity;

/** 夺宝记录(extras: act, current_user_id) */
public class RecordAct extends MyActivity {
}
