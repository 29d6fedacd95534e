// Stand-in for a Pollfish listener (com.pollfish.interfaces), a survey service not served here.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener
{
    void onUserNotEligible();
}
