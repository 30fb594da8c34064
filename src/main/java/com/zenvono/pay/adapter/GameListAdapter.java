package com.zenvono.pay.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zenvono.pay.entity.GameListEntity;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表，行布局 "item_game"：游戏名 "tv_name"
 */
public class GameListAdapter extends CommonAdapter<GameListEntity.GameEntity> {

    public GameListAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "item_game"), new ArrayList<GameListEntity.GameEntity>());
    }

    /**
     * 换成新的列表（调用方自行 notifyDataSetChanged）
     */
    public void setData(List<GameListEntity.GameEntity> games) {
        mDatas = games;
    }

    /**
     * 清空列表
     */
    public void clear() {
        mDatas = new ArrayList<GameListEntity.GameEntity>();
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, GameListEntity.GameEntity game) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_name"))).setText(game.getName());
    }
}
