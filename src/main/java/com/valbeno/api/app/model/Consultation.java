/*
 * Article record extended with an expert_reply text field.
 */
package com.valbeno.api.app.model;

public class Consultation extends Article {

	public String expert_reply;
}
