/*
 * Mutable holder for a title, code and value, all null until set; ScreenState creates one per
 * instance.
 */
package jp.co.pelvaza.es.model;

public class LabelSet {
	private String title;	// タイトル
	private String code;	// コード
	private String value;	// 値

	public String getValue(){ return value; }
	public String getCode(){ return code; }
	public String getTitle(){ return title; }

	public void setValue(String value){ this.value = value; }
	public void setCode(String code){ this.code = code; }
	public void setTitle(String title){ this.title = title; }
}
