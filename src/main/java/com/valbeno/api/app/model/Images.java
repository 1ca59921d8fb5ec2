/*
 * Pairs a list of image URLs with an index into that list.
 */
package com.valbeno.api.app.model;

import java.util.ArrayList;

/** 用以快速跳转到第几个 */
public class Images {
	public int index;
	public ArrayList<String> images;
}
