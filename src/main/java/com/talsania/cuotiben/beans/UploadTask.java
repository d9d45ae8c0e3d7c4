/*
 * A single upload job over a list of FileInfo, stored through LitePal (DataSupport) and passed
 * between components as a Parcelable. Its status holds one of the STATUS_CODE values and starts at
 * wait (-2), both in new objects and in the column default. The counts of uploaded and failed
 * files are kept next to the status. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.talsania.cuotiben.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/** 
 * @ClassName: UploadTask
 * @Description: 上传任务，包含n份文件，FileInfo.
 */
public class UploadTask extends DataSupport implements Parcelable {
	public static final int STATUS_CODE_RUNNING = -1; // 上传中
	public static final int STATUS_CODE_WAIT = -2; // 等待
	public static final int STATUS_CODE_SUCCEED = 0; // 上传成功
	public static final int STATUS_CODE_FAILURE = 1; // 上传失败
	public static final int STATUS_CODE_FAILURE_PART = 2; // 部分上传失败
	public static final int STATUS_CODE_FAILURE_TOKEN = 3; // 获取token错误

	// 主键
	private long id;
	private String name;
	private List<FileInfo> fileInfos = new ArrayList<FileInfo>();
	/**
	 * Matches STATUS_CODE_WAIT, so rows created by the database and objects built in code start in
	 * the same state.
	 */
	@Column(defaultValue = "-2")
	private int status = STATUS_CODE_WAIT; // 状态 -1：上传中，-2：等待，0： 上传成功， 1: 上传失败
	@Column(defaultValue = "false")
	private boolean isSucceed;

	private String createTime;
	private int uploadedFileCount;
	private int uploadErrorFileCount;

	@Override
	public int describeContents() {
		return 0;
	}

	public UploadTask() {
		super();
	}

	public UploadTask(String name, List<FileInfo> fileInfos) {
		super();
		this.fileInfos = fileInfos;
		this.name = name;
		// Stored as raw epoch milliseconds in text, not formatted.
		this.createTime = System.currentTimeMillis() + "";
		this.status = STATUS_CODE_WAIT;
		this.isSucceed = false;
	}

	protected UploadTask(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		// readList fills an existing list, so one is created first; the FileInfo class loader lets
		// it rebuild the element objects.
		this.fileInfos = new ArrayList<FileInfo>();
		in.readList(this.fileInfos, FileInfo.class.getClassLoader());
		this.status = in.readInt();
		// The boolean travels as one byte, 1 or 0; any nonzero byte reads back as true.
		this.isSucceed = in.readByte() != 0;
		this.createTime = in.readString();
		this.uploadedFileCount = in.readInt();
		this.uploadErrorFileCount = in.readInt();
	}

	// 用户判断是否存在任务，是否可以删除
	public boolean isAvailable() {
		// Wait (-2), failure (1), partial failure (2) and token error (3) return true; only
		// running (-1) and succeeded (0) return false.
		return getStatus() != STATUS_CODE_RUNNING
				&& getStatus() != STATUS_CODE_SUCCEED;
	}

	// region Getter&&Setter

	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}

	public void setFileInfos(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSucceed() {
		return isSucceed;
	}

	public void setSucceed(boolean isSucceed) {
		this.isSucceed = isSucceed;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	// 上传成功的文件数
	public int getUploadedFileCount() {
		return uploadedFileCount;
	}

	public void setUploadedFileCount(int uploadedFileCount) {
		this.uploadedFileCount = uploadedFileCount;
	}

	// 上传失败的文件数
	public int getUploadErrorFileCount() {
		return uploadErrorFileCount;
	}

	public void setUploadErrorFileCount(int uploadErrorFileCount) {
		this.uploadErrorFileCount = uploadErrorFileCount;
	}

	// endregion

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match UploadTask(Parcel) one for one; adding a field means adding
		// it at the same position in both.
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeList(this.fileInfos);
		dest.writeInt(this.status);
		dest.writeByte(isSucceed ? (byte) 1 : (byte) 0);
		dest.writeString(this.createTime);
		dest.writeInt(this.uploadedFileCount);
		dest.writeInt(this.uploadErrorFileCount);
	}

	/**
	 * The Parcelable creator the platform uses to rebuild tasks and arrays of tasks from a Parcel.
	 */
	public static final Creator<UploadTask> CREATOR = new Creator<UploadTask>() {
		@Override
		public UploadTask createFromParcel(Parcel source) {
			return new UploadTask(source);
		}

		@Override
		public UploadTask[] newArray(int size) {
			return new UploadTask[size];
		}
	};
}
