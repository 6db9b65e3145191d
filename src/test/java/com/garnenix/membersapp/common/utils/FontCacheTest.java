package com.garnenix.membersapp.common.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontCacheTest {

    @Test
    public void brandFontsLoadFromTheAssetsOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(FontCache.getMonserratBold(context));
        assertNotNull(FontCache.getMonserratLight(context));
        assertSame(FontCache.getMonserratRegular(context), FontCache.getMonserratRegular(context));
    }

    @Test
    public void missingFontGivesNull() {
        assertNull(FontCache.get("fonts/Missing.ttf", RuntimeEnvironment.getApplication()));
    }
}
