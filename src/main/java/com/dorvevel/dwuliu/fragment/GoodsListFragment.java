package com.dorvevel.dwuliu.fragment;

/**
 * 我的货源列表（MyGoodsListActivity 中的单页）：即我发布的货源，
 * 列表、翻页、点赞评论和进入详情都与 MyReleaseGoodListFragment 相同。
 */
public class GoodsListFragment extends MyReleaseGoodListFragment {
}
