// Stand-in for a Pollfish listener (com.pollfish.interfaces), a survey service not served here.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener
{
    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
