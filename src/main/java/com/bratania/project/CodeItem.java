/*
 * Holds one code entry that Gson reads and writes under the exposed JSON names, and that Java
 * serialization can store.
 */
package com.bratania.project;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CodeItem implements Serializable {
	
	@Expose @SerializedName("CodeID") public String codeId;
	@Expose @SerializedName("CodeName") public String codeName;
	@Expose @SerializedName("LayerName") public String layerName;
	@Expose @SerializedName("ItemIndex") public int itemIndex;
	
	/**
	 * Default entry: empty ID and name, layer "0", index -1.
	 */
	public CodeItem() {
		this.codeId = "";
		this.codeName = "";
		this.layerName = "0";
		this.itemIndex = -1;		
	}
	
	/**
	 * Trims all three strings, so a null one throws NullPointerException; a layer left empty by
	 * trimming becomes "0".
	 */
	public CodeItem(String codeId, String codeName, String layerName, int itemIndex) {
		this.codeId = codeId.trim();
		this.codeName = codeName.trim();
		this.layerName = layerName.trim();
		if ( this.layerName.isEmpty() ) {
			this.layerName = "0";
		}
		this.itemIndex = itemIndex;
	}
}
