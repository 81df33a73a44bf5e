/*
 * Plain holder for one file entry's name, path, size, directory flag, dates and extra fields,
 * which can be sent through a Parcel. Equality compares directory flag, size, modified date and
 * path, treats a negative sub-file count as matching any count, and also compares the stored
 * last-read time when both sides carry a Bundle.
 */
package com.tencent.mtt.filereader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FSFileInfo implements Parcelable {

	public static final int WORK_NOVEL = 1;
	public static final String KEY_WORK_MARK = "workmark";

	/**
	 * Bundle key in contextInfo for the read time string; DocRecorder fills it, and equals
	 * compares it.
	 */
	public static final String KEY_LASTREADTIME = "lastReadTime";

	public String fileName = null;
	public String filePath = null;
	public long fileSize = 0;
	public boolean isDir = false;
	/**
	 * -1 means unknown; equals treats any value of -1 or below as matching any count.
	 */
	public int subFileCount = -1;
	public long modifiedDate = 0;
	public boolean isHidden = false;
	public String thumbPath = null;
	public String title = null;
	public String apkVersion = null;
	public String extraInfo = null;
	public Object contextInfo = null;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("fileName=");
		sb.append(fileName);
		sb.append(" filePath=");
		sb.append(filePath);
		return sb.toString();
	}

	/**
	 * Checks go in sequence. Example: two entries with the same path, size and date, sub-file
	 * counts -1 and 5, and Bundles with read times "100" and "200" pass the first checks but are
	 * unequal because of the times.
	 */
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof FSFileInfo) {

			FSFileInfo fo = (FSFileInfo) o;

			boolean sameDir = (isDir == fo.isDir);

			boolean sameDate = (fo.modifiedDate == modifiedDate);

			boolean sameFileSize = (fo.fileSize == fileSize);

			boolean sameSubFileCnt = (fo.subFileCount == subFileCount
					|| fo.subFileCount <= -1 || subFileCount <= -1);

			boolean sameFileName = (fo.filePath == null && filePath == null)
					|| (fo.filePath != null && filePath != null && fo.filePath
							.equals(filePath));

			result = sameDir && sameDate && sameFileSize && sameSubFileCnt
					&& sameFileName;
			// Applies only when the earlier checks passed and both contextInfo values are Bundles;
			// a null time equals only a null time.
			if (result && contextInfo != null && fo.contextInfo != null
					&& contextInfo instanceof Bundle
					&& fo.contextInfo instanceof Bundle) {
				String time1 = null;
				String time2 = null;

				time1 = ((Bundle) contextInfo).getString(KEY_LASTREADTIME);
				time2 = ((Bundle) fo.contextInfo).getString(KEY_LASTREADTIME);

				boolean sameName = (fo.filePath == null && filePath == null)
						|| (fo.filePath != null && filePath != null && fo.filePath
								.equals(filePath));

				result = sameName
						&& (time1 == null ? time2 == null : time1.equals(time2));

			}
		} else {
			result = super.equals(o);
		}

		return result;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match createFromParcel exactly; booleans go as 1 or 0, and contextInfo is
	 * not written, so it comes back null.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeInt(isDir ? 1 : 0);
		dest.writeInt(subFileCount);
		dest.writeLong(modifiedDate);
		dest.writeInt(isHidden ? 1 : 0);
		dest.writeString(thumbPath);
		dest.writeString(title);
		dest.writeString(apkVersion);
		dest.writeString(extraInfo);

	}

	public static final Parcelable.Creator<FSFileInfo> CREATOR = new Parcelable.Creator<FSFileInfo>() {

		public FSFileInfo createFromParcel(Parcel source) {

			FSFileInfo parcelable = new FSFileInfo();

			parcelable.fileName = source.readString();
			parcelable.filePath = source.readString();
			parcelable.fileSize = source.readLong();
			parcelable.isDir = source.readInt() == 1;
			parcelable.subFileCount = source.readInt();
			parcelable.modifiedDate = source.readLong();
			parcelable.isHidden = source.readInt() == 1;
			parcelable.thumbPath = source.readString();
			parcelable.title = source.readString();
			parcelable.apkVersion = source.readString();
			parcelable.extraInfo = source.readString();

			return parcelable;

		}

		public FSFileInfo[] newArray(int size) {

			return new FSFileInfo[size];

		}

	};
}
