package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.pelvodex.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void mainLayoutInflatesByNameWithTheIdsOfR() {
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        assertEquals(R.layout.activity_main, ResourceUtil.getLayoutId("activity_main"));
        assertEquals(R.id.webView, ResourceUtil.getViewId("webView"));
        assertEquals(R.id.webtips, ResourceUtil.getViewId("webtips"));
        assertEquals(R.drawable.bg, ResourceUtil.getDrawableId("bg"));

        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(ResourceUtil.getLayoutId("activity_main"), null);
        assertNotNull(root.findViewById(ResourceUtil.getViewId("webView")));
        assertNotNull(root.findViewById(ResourceUtil.getViewId("webtips")));
    }
}
