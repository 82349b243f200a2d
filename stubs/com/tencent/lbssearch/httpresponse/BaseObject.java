/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.httpresponse.BaseObject
 * (the SDK is not served here): the common superclass of the search results.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
