// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib): only the members that
// AppActivity uses. No renderer is run: queued events run in order on the main looper, standing
// in for the GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
    /**
     * Asked on the back key whether an ad overlay should take it.
     */
    public interface CustomBackCallback
    {
        boolean IsAppnextVisible();

        boolean IsHeyzapVisible();
    }

    private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());
    private CustomBackCallback mCustomBackCallback;

    public Cocos2dxGLSurfaceView(Context context)
    {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void setCustomBackCallback(CustomBackCallback callback)
    {
        mCustomBackCallback = callback;
    }

    @Override
    public void queueEvent(Runnable runnable)
    {
        mGLThreadHandler.post(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustomBackCallback != null)
        {
            // A visible Appnext bubble is left to the activity, whose onBackPressed hides it.
            if (mCustomBackCallback.IsAppnextVisible())
            {
                return false;
            }
            if (mCustomBackCallback.IsHeyzapVisible())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
