/*
 * A serializable holder for a single resolution code, which defaults to 1.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class VideoConfig implements Serializable {
    static final long serialVersionUID = -4571934521077648006L;

	public int resolution = 1;
}
