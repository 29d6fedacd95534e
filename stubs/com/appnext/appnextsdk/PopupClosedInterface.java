// Stand-in for Appnext's popup callback (com.appnext.appnextsdk), an ad service not served here.
package com.appnext.appnextsdk;

public interface PopupClosedInterface
{
    void popupClosed();
}
