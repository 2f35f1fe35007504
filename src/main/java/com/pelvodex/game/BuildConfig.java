package com.pelvodex.game;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xixingji.pelvodex";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String GAME_API = "https://h5.game.example/platform/pelvodex/login/141";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_NAME = "龙神八部之西行纪";
}
