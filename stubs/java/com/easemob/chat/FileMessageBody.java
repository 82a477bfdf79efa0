// Stand-in for the Easemob chat SDK, written for this app: the file of a FILE message, at its remote URL,
// kept on this device under the chat's storage directory. The stand-in's files are served without a share
// secret.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileMessageBody extends MessageBody implements Parcelable {

	private final String fileName;
	private final String remoteUrl;
	private String localUrl;

	public FileMessageBody(String fileName, String remoteUrl) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** The path of the file on this device. */
	public String getLocalUrl() {
		if (localUrl == null) {
			localUrl = new File(EMChatConfig.getInstance().getStorageUrl(), fileName).getPath();
		}
		return localUrl;
	}

	public String getSecret() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileName);
		out.writeString(remoteUrl);
		out.writeString(getLocalUrl());
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			FileMessageBody body = new FileMessageBody(in.readString(), in.readString());
			body.localUrl = in.readString();
			return body;
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
