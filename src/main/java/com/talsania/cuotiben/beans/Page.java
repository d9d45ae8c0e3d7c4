/*
 * Offset cursor for paged loading: pageNo moves by pageSize, 0 → 10 → 20, never stepping back
 * below zero from zero.
 */
package com.talsania.cuotiben.beans;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;

@EBean
public class Page implements Serializable {

	/** 当前页 */
	public int pageNo = 0;
	/** 每页数量 */
	public int pageSize = 10;

	public void setNextPageNo() {
		pageNo = pageNo + pageSize;
	}

	public void setLastPageNo() {
		if (pageNo != 0) {
			pageNo = pageNo - pageSize;
		}
	}

	public void init() {
		this.pageNo = 0;
		this.pageSize = 10;
	}

	public boolean isInit() {
		return pageNo == 0;
	}
}
