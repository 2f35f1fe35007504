package com.pelvodex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.paymentmain.vo.GameInfoVo;

import java.util.List;

/**
 * 游戏宫格：每格一个游戏图标和名称，图标异步加载
 */
public class GameListAdapter extends ArrayAdapter<GameInfoVo> {

    public final int resource;
    public final GridView gridView;
    public final ImageLoader imageLoader = new ImageLoader();
    public final ImageLoader.ImageLoaderCallback imageCallback = new ImageLoader.ImageLoaderCallback() {
        @Override
        public void onImageLoadFailed(Integer tag) {
        }

        @Override
        public void onImageLoaded(Integer tag, Drawable drawable) {
            View view = gridView == null ? null : gridView.findViewWithTag(tag);
            if (view != null) {
                ((ImageView) view.findViewById(ResourceUtil.getViewId("iv_game_icon"))).setImageDrawable(drawable);
            }
        }
    };

    public GameListAdapter(Context context, int resource, List<GameInfoVo> games, GridView gridView) {
        super(context, resource, games);
        this.resource = resource;
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
        }
        convertView.setTag(position);
        GameInfoVo game = getItem(position);
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_game_name"))).setText(game.getAppName());
        imageLoader.loadImage(position, game.getAppIconUrl(), imageCallback, null);
        return convertView;
    }
}
