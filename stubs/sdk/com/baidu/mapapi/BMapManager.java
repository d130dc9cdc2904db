/*
 * Stand-in for the Baidu map SDK's BMapManager, which no registry serves. The app so far only
 * declares a field of this type (KApplication.mBMapMan) and calls none of its members; the area
 * map screen adds what it calls.
 */
package com.baidu.mapapi;

public class BMapManager {
}
