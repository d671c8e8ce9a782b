// Stand-in for Baidu's map SDK SearchResult (com.baidu.mapapi.search.core): the common part of a
// search answer. The stand-in searches always find their answer, so NO_ERROR is the only code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
