package com.telvatia.doudian.act.main;

import com.telvatia.doudian.MyFragment;

/** 底部菜单: 最新揭晓 */
public class MainGoodsAnnounceFragment extends MyFragment {
}
