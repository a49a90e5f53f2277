/*
 * Carries one user's answer index for a poll id and converts itself to and from Java serialization
 * bytes. Both conversions return null on any failure instead of throwing.
 */
package com.ixberel.wpcommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PollReply implements Serializable {
    static final long serialVersionUID = -7091440728693268654L;

	public UserInfo sender;
	
	public long pid;
	
	public int anwser;
	
	public PollReply() {
	}

	public PollReply(UserInfo sender, long pid, int anwser) {
		super();
		this.sender = sender;
		this.pid = pid;
		this.anwser = anwser;
	}
	
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			oos.flush();
			oos.close();

			return bos.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Only PollReply, String and UserInfo or its subclasses are resolved. Any other class in the
	 * stream raises InvalidClassException, which the outer catch turns into null, as it does for
	 * null or malformed data.
	 */
	public static PollReply fromByteArray(byte data[]) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bis) {
				protected Class resolveClass(ObjectStreamClass desc)
				    throws IOException, ClassNotFoundException {
					Class c = super.resolveClass(desc);
					if (c == PollReply.class || c == String.class
					    || UserInfo.class.isAssignableFrom(c))
						return c;
					throw new InvalidClassException(desc.getName(), "unexpected class in poll reply");
				}
			};

			PollReply ret = (PollReply) ois.readObject();
			ois.close();

			return ret;
		} catch(Exception e) {
			return null;
		}
	}
}
