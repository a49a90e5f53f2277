/*
 * Wraps a Poll with its sender and an id taken from the clock at construction, and converts itself
 * to and from Java serialization bytes. The no-argument constructor leaves id at 0. Both
 * conversions return null on failure.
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

public class PollReq implements Serializable {
    static final long serialVersionUID = 6283660795665844380L;

	public UserInfo sender;
	
	public Poll poll;
	
	public long id = 0;
	
	public PollReq() {
		
	}
	
	public PollReq(UserInfo sender, Poll poll) {
		this.poll = poll;
		this.sender = sender;
		// The id is the clock in milliseconds, so two requests built in the same millisecond get
		// the same id.
		this.id = System.currentTimeMillis();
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
	 * Only PollReq, Poll, String, String[] and UserInfo or its subclasses are resolved. Any other
	 * class, or null or malformed data, leads to a null return.
	 */
	public static PollReq fromByteArray(byte data[]) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bis) {
				protected Class resolveClass(ObjectStreamClass desc)
				    throws IOException, ClassNotFoundException {
					Class c = super.resolveClass(desc);
					if (c == PollReq.class || c == Poll.class || c == String.class
					    || c == String[].class || UserInfo.class.isAssignableFrom(c))
						return c;
					throw new InvalidClassException(desc.getName(), "unexpected class in poll request");
				}
			};

			PollReq ret = (PollReq) ois.readObject();
			ois.close();

			return ret;
		} catch(Exception e) {
			return null;
		}
	}
	
}
