/*
 * Lets a texture be drawn on a GLRootView at a point, or into a given width and height.
 */
package com.zenvetia.dock.ui;

interface Texture {
	void draw(GLRootView root, int x, int y);
	void draw(GLRootView root, int x, int y, int w, int h);
}
