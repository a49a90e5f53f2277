/*
 * A serializable rectangle defined by two opposite corner points, with edge and fill colors, arc
 * sizes and a fill mode.
 */
package com.ixberel.wpcommon;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;

public class RectShape implements Serializable {
    static final long serialVersionUID = 5910525338622713872L;

	public static final int NONE = 0;

	public static final int BACKGROUND = 1;

	public static final int FOREGROUND = 2;

	public Color edgeColor = Color.black;

	public Color fillColor = Color.white;

	public int arcWidth = 10, arcHeight = 10;

	public int fillMode = NONE;

	public Point start;

	public Point end;

	/**
	 * The corners are normalized, so start and end can be any two opposite corners. Example: start
	 * (30,5) and end (10,20) give x 10, y 5, width 20, height 15. Both points must be set.
	 */
	public int getX() {
		return Math.min(end.x, start.x);
	}

	public int getY() {
		return Math.min(end.y, start.y);
	}

	public int getWidth() {
		return Math.abs(end.x - start.x);
	}

	public int getHeight() {
		return Math.abs(end.y - start.y);
	}
}
