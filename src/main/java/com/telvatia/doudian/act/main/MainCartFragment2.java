package com.telvatia.doudian.act.main;

import com.telvatia.doudian.MyFragment;

/** 底部菜单: 购物车 */
public class MainCartFragment2 extends MyFragment {
}
