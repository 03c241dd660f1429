/*
 * Describes a type by its raw class, its supertype's description and its type parameters.
 */
package type.meta;

import type.model.TypeParameter;

public interface TypeInfo {
	
	//--------------------------------------------------------------------------------------------------------
	
    public Class<?> getRawType();
    public TypeInfo getSupertype();
    public TypeParameter[] getParameters();
}
