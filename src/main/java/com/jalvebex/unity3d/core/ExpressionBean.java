/*
 * Carries one expression update as a mutable bean: a sender id, a source code, a single face value
 * and raw byte arrays for the other parts, each read and written through plain getters and
 * setters.
 */
package com.jalvebex.unity3d.core;

import java.util.Arrays;

public class ExpressionBean
{
	private long fromUid ;
	private int source ;
	private int face;//单一表情
	private byte[] face_e ;//混合表情
	private byte[] head ;//头部xyz
	private byte[] head_t;
	private byte[] eyes  ;


	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		this.face = face;
	}

	public byte[] getFace_e() {
		return face_e;
	}

	/**
	 * Setters keep the caller's array reference, so later changes to that array are seen through
	 * the getter.
	 */
	public void setFace_e(byte[] face_e) {
		this.face_e = face_e;
	}

	public byte[] getHead() {
		return head;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}

	public byte[] getHead_t() {
		return head_t;
	}

	public void setHead_t(byte[] head_t) {
		this.head_t = head_t;
	}

	public byte[] getEyes() {
		return eyes;
	}

	public void setEyes(byte[] eyes) {
		this.eyes = eyes;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each array's contents, or null for an array that was never set.
		return "ExpressionBean{" +
				"fromUid=" + fromUid +
				", source=" + source +
				", face=" + face +
				", face_e=" + Arrays.toString(face_e) +
				", head=" + Arrays.toString(head) +
				", eyes=" + Arrays.toString(eyes) +
				'}';
	}
}
