/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project).
 * It loads the game's native library (here the stand-in built from stubs/jni), hands itself to
 * Cocos2dxHelper, and exitGame() ends the game by finishing the activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        Cocos2dxHelper.init(this);
    }

    public void exitGame() {
        finish();
    }
}
