package com.evravia.slideback.slide;

/**
 * Public base for the app's screens; the stack bookkeeping lives in ActivityInterfaceImpl.
 */
public class SlideBackActivity extends ActivityInterfaceImpl {
}
