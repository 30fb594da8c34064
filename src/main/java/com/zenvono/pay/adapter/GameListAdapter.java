/*
 * Shows the more-games list. Each row shows the game name, and the shared DownloadViewHelper sets
 * its download button, progress bar and icon and also handles the button tap. The list starts
 * empty. setData swaps in a new list without redrawing, while clear swaps in an empty list and
 * redraws.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.alarm.download.DownloadViewHelper;

import com.zenvono.pay.entity.GameListEntity;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表，行布局 "item_game"：游戏名 "tv_name"，下载按钮 "tv_download"（进度 "pb_download"，下载中图标 "iv_download"）
 */
public class GameListAdapter extends CommonAdapter<GameListEntity.GameEntity> {

    public GameListAdapter(Context context) {
        // Starts with an empty list, so getCount is zero until setData is called.
        super(context, ResourceUtil.getLayoutId(context, "item_game"), new ArrayList<GameListEntity.GameEntity>());
    }

    /**
     * 换成新的列表（调用方自行 notifyDataSetChanged）
     */
    public void setData(List<GameListEntity.GameEntity> games) {
        // The list is kept by reference, not copied, so later changes by the caller show up at the
        // next redraw.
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
    public void convert(ViewHolder holder, final GameListEntity.GameEntity game) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_name"))).setText(game.getName());
        final ProgressBar progress = (ProgressBar) holder.getView(ResourceUtil.getId(context, "pb_download"));
        final TextView button = (TextView) holder.getView(ResourceUtil.getId(context, "tv_download"));
        // Sets the button, icon and progress for this game's current download state on every bind,
        // so a recycled row never keeps the state of its previous game.
        DownloadViewHelper.getInstance().updateButton(game,
                (ImageView) holder.getView(ResourceUtil.getId(context, "iv_download")), progress, button);
        // A new listener is set on every bind, so the tap acts on this row's game and views, not
        // on those of the game the row last showed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so this adapter must be built with an Activity,
                // not an application context.
                DownloadViewHelper.getInstance().onButtonClick((Activity) context, game, progress, button);
            }
        });
    }
}
