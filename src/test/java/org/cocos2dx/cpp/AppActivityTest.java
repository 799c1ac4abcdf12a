/*
 * Checks what AppActivity has set up once GameTest's setup completes: native code has been told
 * Java is ready, the game folder exists and ends in /hymj/, and both the activity and the WeChat
 * API have been handed to PayTool and Cocos2dxHelper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameTool;
import org.junit.Test;

import java.io.File;

public class AppActivityTest extends GameTest {

    @Test
    public void startWiresTheGameAndTellsItJavaIsReady() {
        assertTrue(nativeCalls().contains("nativeInitOver()"));
        assertTrue(new File(GameTool.getSDCard()).isDirectory());
        assertTrue(GameTool.getSDCard().endsWith("/hymj/"));
        assertSame(activity, PayTool.act);
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertNotNull(PayTool.api);
    }
}
