/*
 * Describes one file of an upload task. The DataSupport base lets LitePal keep it as a database
 * row. Parcelable lets it pass between components in Intents and Bundles, rebuilt through CREATOR.
 */
package com.talsania.cuotiben.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * @ClassName: FileInfo
 * @Description: 上传任务中的一份文件：本地路径、上传名、是否已上传、状态、服务器图片ID.
 */
public class FileInfo extends DataSupport implements Parcelable {

	// 主键
	private long id;
	private String path;
	private String key;
	private boolean isUpload;
	private int status; // 0：成功，5：请求错误，6：文件不存在，7：其他错误
	private long imageId;

	public FileInfo() {
		super();
	}

	/**
	 * Reads fields in the order writeToParcel writes them; the id travels too, so the service can
	 * update the stored row.
	 */
	protected FileInfo(Parcel in) {
		this.id = in.readLong();
		this.path = in.readString();
		this.key = in.readString();
		// The flag travels as one byte, 1 for true, and any non-zero byte reads back as true.
		this.isUpload = in.readByte() != 0;
		this.status = in.readInt();
		this.imageId = in.readLong();
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	@Override
	public int describeContents() {
		// 0 means the flattened data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel stores no field names. A new field must be written here and read in the Parcel
		// constructor at the same position and with the same type.
		dest.writeLong(this.id);
		dest.writeString(this.path);
		dest.writeString(this.key);
		dest.writeByte(isUpload ? (byte) 1 : (byte) 0);
		dest.writeInt(this.status);
		dest.writeLong(this.imageId);
	}

	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			return new FileInfo(source);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
