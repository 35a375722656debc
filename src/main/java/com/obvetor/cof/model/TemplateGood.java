/*
 * Response with a result flag and data giving a template id and a message.
 */
package com.obvetor.cof.model;

public class TemplateGood {
	public class TemplateGoodData {
		public String template_id;
		public String message;
	}

	public TemplateGoodData data;
	public boolean result;
}
