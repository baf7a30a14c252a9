// Stand-in for the Baidu map SDK (not served by any registry): a layer of a MapView.
package com.baidu.mapapi;

public abstract class Overlay {
}
