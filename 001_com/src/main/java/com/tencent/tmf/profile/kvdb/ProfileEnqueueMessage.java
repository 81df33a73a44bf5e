/*
 * Holds one enqueue request, made of profile id, action id and structs, as the object posted to
 * the upload handler thread.
 */
package com.tencent.tmf.profile.kvdb;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

class ProfileEnqueueMessage {
    public ProfileEnqueueMessage(int profileId, int actionId, ArrayList<JceStruct> structs) {
		this.profileId = profileId;
		this.actionId = actionId;
		this.structs = structs;
	}
	public int profileId;
    public int actionId;
    public ArrayList<JceStruct> structs;
}
