package com.telvatia.doudian.act.goods;

import com.telvatia.doudian.MyActivity;

/** 商品详情(extras: current_goods_id, current_stage_id) */
public class GoodsDetailAct extends MyActivity {
}
