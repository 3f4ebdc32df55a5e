/*
 * Group subtype holding two untyped lists, entries and alternates, whose setters replace the list
 * reference; equality is decided by group name.
 */
package com.orange.vode.fr.vode.model;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup extends Group {
    List entries = new ArrayList();
    List alternates = new ArrayList();

    private boolean selected=false;
    private boolean enabled=false;

    public void setAlternates(List alternates) {
        this.alternates = alternates;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public List getEntries() {
        return entries;
    }

    public List getAlternates() {
        return alternates;
    }

    /**
     * Matches another ItemGroup, or a String, whose text equals getName() exactly, case included;
     * any other object, such as a Content, is unequal.
     */
    public boolean equals(Object other) {
        if (other instanceof ItemGroup) {
            ItemGroup otherMyClass = (ItemGroup) other;
            if (otherMyClass.getName().compareTo(getName())==0)
                return true;
            else
                return false;
        } else if (other instanceof String) {
            String otherstr = (String) other;
            if (otherstr.compareTo(getName())==0)
                return true;
            else
                return false;
        }
        return false;
    }
}
