/*
 * Holds a cart's lines. list starts as an empty list rather than null.
 */
package com.valbeno.api.app.model;

import java.util.ArrayList;

public class GoodsCarList {
	public ArrayList<GoodsCar> list = new ArrayList<>();
}
