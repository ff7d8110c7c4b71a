/*
 * Holds one screen coordinate pair as mutable float fields.
 */
package com.CaltaTo.PicturePassword;

class CirclePoint {
	float x;
	float y;
}
