// Stand-in for the Baidu map SDK (not served by any registry): a result type no search here produces.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
