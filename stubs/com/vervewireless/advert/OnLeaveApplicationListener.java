// Stand-in for the Verve ad SDK (not served): leave-application callback.
package com.vervewireless.advert;

public interface OnLeaveApplicationListener {
    void onLeaveApplication();
}
