/*
 * Serializable value holding display text, a value and a reference, mapped by Gson to the JSON
 * keys Text, Value and Reference. Every constructor goes through the setters, so text is stored
 * trimmed. The no-argument constructor starts each field as an empty string, which Gson keeps for
 * any key missing from the JSON.
 */
package values;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Tekstas su priskirta reikšme ir nuoroda. */
public class LabeledText implements Serializable {

	@SerializedName("Text")
	private String text;

	@SerializedName("Value")
	private String value;
	
	@SerializedName("Reference")
	private String reference;

	public LabeledText() {
		setText("");
		setValue("");
		setReference("");
	}
	
	public String getReference() {
		return reference;
	}
	
	public String getText() {
		return text;
	}
	
	public String getValue() {
		return value;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setText(String text) {
		// trim makes null text throw NullPointerException. Gson assigns fields directly, so text
		// read from JSON is not trimmed.
		this.text = text.trim();
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return text;
	}

	public LabeledText(String text, String value, String reference) {
		setText(text);
		setValue(value);
		setReference(reference);
	}

	public LabeledText(LabeledText labeledText) {
		setText(labeledText.text);
		setValue(labeledText.value);
		setReference(labeledText.reference);
	}

}
