package com.telvatia.doudian.act.main;

import com.telvatia.doudian.MyFragment;

/** 底部菜单: 我的夺宝 */
public class MainUserFragment extends MyFragment {
}
