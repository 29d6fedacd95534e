// Stand-in for the Pollfish survey SDK (com.pollfish.main), a survey service not served here. No
// network: customInit keeps the listeners and the layout it is handed, show() puts a survey panel
// into that layout and hide() takes it out. Whether a survey arrives, is completed or closed is
// the survey network's and its user's side: a test plays it through the listeners kept here.
package com.pollfish.main;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish
{
    public static PollfishSurveyReceivedListener surveyReceivedListener;
    public static PollfishSurveyNotAvailableListener surveyNotAvailableListener;
    public static PollfishSurveyCompletedListener surveyCompletedListener;
    public static PollfishClosedListener closedListener;
    public static PollfishUserNotEligibleListener userNotEligibleListener;

    private static ViewGroup sLayout;
    private static View sPanel;

    public static void customInit(Activity activity, String apiKey, Position position, int padding,
            PollfishSurveyReceivedListener receivedListener,
            PollfishSurveyNotAvailableListener notAvailableListener,
            PollfishSurveyCompletedListener completedListener,
            PollfishOpenedListener opened,
            PollfishClosedListener closed,
            PollfishUserNotEligibleListener notEligibleListener,
            ViewGroup layout)
    {
        surveyReceivedListener = receivedListener;
        surveyNotAvailableListener = notAvailableListener;
        surveyCompletedListener = completedListener;
        closedListener = closed;
        userNotEligibleListener = notEligibleListener;
        if (layout != sLayout)
        {
            sLayout = layout;
            sPanel = new View(activity);
            sPanel.setBackgroundColor(Color.WHITE);
        }
    }

    public static void show()
    {
        if (sPanel.getParent() == null)
        {
            sLayout.addView(sPanel);
        }
    }

    public static void hide()
    {
        sLayout.removeView(sPanel);
    }

    public static boolean isPollfishPresent()
    {
        return sPanel != null && sPanel.getParent() != null;
    }
}
