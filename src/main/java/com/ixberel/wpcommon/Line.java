/*
 * Serializable segment from start to end with a color and a pen size, which default to black and
 * 1.
 */
package com.ixberel.wpcommon;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;

public class Line implements Serializable {
    static final long serialVersionUID = 2367058744039705981L;

	public Color color = Color.black;

	public int penSize = 1;

	public Point start;

	public Point end;
}
