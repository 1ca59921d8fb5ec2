/*
 * Page parameters extended with a count of usable bonuses, kept as text.
 */
package com.valbeno.api.app.model;

public class BonusPage extends Page {

	public String can_use_num; // 可用红包数量,用以拜年红包判断数量,不用于异常
}
