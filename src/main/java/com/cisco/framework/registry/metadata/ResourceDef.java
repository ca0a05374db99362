/*
 * Named resource definition with a typed Parameter list and a duplicate-handling setting. It is
 * Cloneable, and its clone does not share the parameter list or its entries with the source, so
 * changing a clone's parameters leaves the original untouched.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class ResourceDef implements Cloneable {

    private String name;
    /**
     * Starts as this string and keeps it unless setOnDuplicateDefinition replaces it, even with
     * null.
     */
    private String onDuplicateDefinition = "override_with_warning";
    private List<Parameter> parameter = new ArrayList<Parameter>();

    public ResourceDef() {

    }

    public String getName() {
        return name;
    }

    public String getOnDuplicateDefinition() {
        return onDuplicateDefinition;
    }

    public void setOnDuplicateDefinition(String onDuplicateDefinition) {
        this.onDuplicateDefinition = onDuplicateDefinition;
    }

    public List<Parameter> getParameter() {
        return parameter;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setParameter(List<Parameter> p_parameter) {
        parameter = p_parameter;
    }

    /**
     * The clone gets its own list, in which each parameter is replaced by its own clone. If
     * Object.clone throws, the exception is printed and null is returned.
     */
    public Object clone() {
        ResourceDef rd = null;
        try {
            rd = (ResourceDef) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (rd != null){
        	// Copies the list first so it has the same size, letting set replace each entry in
        	// place without touching the source list.
        	rd.parameter = new ArrayList<Parameter>(parameter);
        	for(int index=0; index<parameter.size();index++)
        	{
        		// Each element must be non-null, or calling clone on it throws.
        		Parameter param = (Parameter)parameter.get(index).clone();
        		rd.parameter.set(index, param);
        	}
        }

        return rd;
    }
}
