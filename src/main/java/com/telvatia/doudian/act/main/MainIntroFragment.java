package com.telvatia.doudian.act.main;

import com.telvatia.doudian.MyFragment;

/** 底部菜单: 主页 */
public class MainIntroFragment extends MyFragment {
}
