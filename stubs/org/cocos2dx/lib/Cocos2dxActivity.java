// Stand-in for the cocos2d-x engine's activity, which is not part of this project: it only puts
// the game's view in the content. The game itself (libcocos2dcpp) is not loaded.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
