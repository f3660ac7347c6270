package spl.bean;

/**
 * One feature of the product line: the name the tree shows, the XML name written as the Ant
 * property, whether it is ticked, its group type and whether it is mandatory.
 */
public class Feature {

    public enum Group {
        and, or, alt, feature
    }

    /**
     * Held by reference, so a copied tree must point each copy at the copy of its parent, not at
     * the original.
     */
    private final Feature parentFeature;
    private final String name;
    private final String xmlName;
    /**
     * Ticking a feature changes this field in place, so every holder of this object sees the new
     * value.
     */
    private boolean checked;
    private final Group groupType;
    private final boolean mandatory;
    /**
     * The constructor does not set this; it stays false until setRoot is called.
     */
    private boolean root;

    public Feature(Feature parentFeature, String name, String xmlName, boolean checked, Group groupType, boolean mandatory) {
        this.parentFeature = parentFeature;
        this.name = name;
        this.xmlName = xmlName;
        this.checked = checked;
        this.groupType = groupType;
        this.mandatory = mandatory;
    }

    public Feature getParentFeature() {
        return parentFeature;
    }

    public String getName() {
        return name;
    }

    public String getXMLName() {
        return xmlName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Group getGroupType() {
        return groupType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
