// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not in this repo:
// only the members that AppActivity uses. It shows the GL view and sets up the preferences
// helper; the native engine and game are not loaded or run.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity
{
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        Cocos2dxHelper.init(this);

        // The GL view fills a frame, so that views added with addContentView lie over it.
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
    }

    /**
     * The engine loads the native game library here. The native game is not in this repo, so the
     * stand-in loads nothing.
     */
    protected void onLoadNativeLibraries()
    {
    }

    public void runOnGLThread(Runnable runnable)
    {
        mGLSurfaceView.queueEvent(runnable);
    }
}
