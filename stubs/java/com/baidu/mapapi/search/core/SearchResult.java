// Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu map SDK: every search
// answer carries an error code, NO_ERROR when it holds a result.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
