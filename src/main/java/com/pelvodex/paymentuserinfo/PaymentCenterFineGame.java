/*
 * Shows a list of games built in code: loadGames fills games with ten identical GameInfoVo
 * entries, and onCreate hands that list to GameAdapter for the ListView. Each row shows the name,
 * the introduction and a fixed download icon.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.vo.GameInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品游戏Activity
 */
public class PaymentCenterFineGame extends ZeusBaseActivity {
    public ListView gameList;
    public List<GameInfoVo> games;

    /**
     * Rebuilds the list from scratch with ten entries of the same name, introduction, size and
     * count; it must run before the adapter is made, because the adapter keeps this list.
     */
    public final void loadGames() {
        games = new ArrayList<GameInfoVo>();
        for (int i = 0; i < 10; i++) {
            GameInfoVo gameInfo = new GameInfoVo();
            gameInfo.setAppIntroduction("星河电子市场太棒了");
            gameInfo.setAppName("星河电子市场");
            gameInfo.setAppSize("1.2M");
            gameInfo.setDownCounter(10);
            games.add(gameInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_fine_game"));
        gameList = (ListView) findViewById(ResourceUtil.getViewId("lv_fine_game"));
        loadGames();
        GameAdapter adapter = new GameAdapter(PaymentCenterFineGame.this, games);
        gameList.setAdapter(adapter);
    }

    /**
     * 精品游戏列表适配器
     */
    public class GameAdapter extends BaseAdapter {
        public Context context;
        public List<GameInfoVo> games;
        public LayoutInflater inflater;

        public GameAdapter(Context context, List<GameInfoVo> games) {
            this.context = context;
            this.games = games;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int id) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row from the layout with no parent attached.
            View itemView = inflater.inflate(ResourceUtil.getLayoutId("paycenter_item_finegame"), null);

            TextView introductionText = (TextView) itemView.findViewById(ResourceUtil.getViewId("app_introduction_finegame"));
            TextView nameText = (TextView) itemView.findViewById(ResourceUtil.getViewId("app_name_finegame"));
            ImageView icon = (ImageView) itemView.findViewById(ResourceUtil.getViewId("icon_finegame"));

            introductionText.setText(games.get(position).getAppIntroduction());
            nameText.setText(games.get(position).getAppName());
            // The icon is the same drawable for every game.
            icon.setImageResource(ResourceUtil.getDrawableId("pay_usercenter_btn_gray_download_nor"));

            return itemView;
        }
    }
}
