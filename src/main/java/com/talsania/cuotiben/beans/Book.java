/*
 * Holds one mistake-book record: ids, a display-formatted creation time, a status code, a wait
 * flag, progress and images. The status constants are grouped by the predicates: 0, 5 and 6 mean
 * in progress, 3 means built, 4, 7 and 8 mean build failed, and 1 and 2 are email results.
 * setCreatetime accepts a raw epoch string and stores formatted text, so getCreatetime never
 * returns the value passed in.
 */
package com.talsania.cuotiben.beans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

public class Book implements Serializable {

	/** Meta Data */
	public static final int STATUS_SEND_SUCCESS = 1; // 发送邮件成功
	public static final int STATUS_SEND_FAILURE = 2; // 发送邮件失败
	public static final int STATUS_BUILDING_SUCCESS = 3; // 成书成功
	public static final int STATUS_BUILDING_FAILURE = 4; // 成书失败
	public static final int STATUS_BUILDING_WAIT_BOOK = 5; // 排队中
	public static final int STATUS_BUILDING_WRITE_BOOK = 6; // 成书中
	public static final int STATUS_BUILDING_PICTURE = 0; // 上传图片中
	public static final int STATUS_BUILDING_FAILURE_NOTIFY_SUCCESS = 7; // 成书失败、等待发送通知成功
	public static final int STATUS_BUILDING_FAILURE_NOTIFY_FAILURE = 8; // 成书失败、等待发送通知失败

	/** Data */
	private long _id;
	private long bookId; // 错题册ID
	private String createTime; // 时间戳，格式化为yyyy.MM.dd   HH:mm
	private int status; // 状态
	/**
	 * A wait of 0 means the book wants mail sending (isWantSendMail); any other value means it
	 * does not.
	 */
	private int wait;
	private int process;
	private List<BookImage> images; // 图片

	private static final SimpleDateFormat mFormat = new SimpleDateFormat(
			"yyyy.MM.dd   HH:mm");

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getCreatetime() {
		return createTime;
	}

	public void setCreatetime(String createTime) {
		// Throws NumberFormatException on null or non-numeric text. A string of 10 characters or
		// fewer is taken as seconds, so "1500000000" becomes 1500000000000 ms, while a 13-digit
		// millisecond value passes through unchanged.
		Long time = Long.valueOf(createTime);
		if (createTime.length() <= 10) {
			// 秒转为毫秒
			time = time * 1000L;
		}
		// DateFormat.format accepts the Long as a Number of epoch milliseconds and renders it in
		// the device's default time zone.
		this.createTime = mFormat.format(time);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public List<BookImage> getImages() {
		return images;
	}

	public void setImages(List<BookImage> images) {
		this.images = images;
	}

	public int getWait() {
		return wait;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}

	public boolean isWantSendMail() {
		return wait == 0 ? true : false;
	}

	public void setWantSendMail() {
		wait = 0;
	}

	/**
	 * 上传图片中、排队中、成书中都属于处理中
	 */
	public boolean isDoing() {
		return (status == STATUS_BUILDING_PICTURE
				|| status == STATUS_BUILDING_WAIT_BOOK || status == STATUS_BUILDING_WRITE_BOOK) ? true
				: false;
	}

	/** 成书成功 */
	public boolean isBuildBookSuccess() {
		return (status == STATUS_BUILDING_SUCCESS) ? true : false;
	}

	/** 成书失败 */
	public boolean isBuildBookFailure() {
		return (status == STATUS_BUILDING_FAILURE
				|| status == STATUS_BUILDING_FAILURE_NOTIFY_SUCCESS || status == STATUS_BUILDING_FAILURE_NOTIFY_FAILURE) ? true
				: false;
	}

	/** 发送邮件成功 */
	public boolean isSendEmailSuccess() {
		return (status == STATUS_SEND_SUCCESS) ? true : false;
	}

	/** 发送邮件失败 */
	public boolean isSendEmailFailure() {
		return (status == STATUS_SEND_FAILURE) ? true : false;
	}

}
