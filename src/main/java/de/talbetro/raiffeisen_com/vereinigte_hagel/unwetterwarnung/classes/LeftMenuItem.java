/*
 * Describes one side-menu entry: an icon resource, a label, a short fragment class name and an
 * optional URL anchor, or a divider line when built with the no-argument constructor.
 * getFragmentName turns the stored short name into a fully qualified class name in the app's
 * fragments package.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

public class LeftMenuItem {

    private boolean isDividerLine;
    private int icon;
    private String name;
    private String fragName;
    private String UrlAnker;

    public LeftMenuItem (int iItemIcon, String iItemName, String iFragName) {
        this.icon = iItemIcon;
        this.name = iItemName;
        this.fragName = iFragName;
    }

    public LeftMenuItem (int iItemIcon, String iItemName, String iFragName, String iUrlAnker) {
        this.icon = iItemIcon;
        this.name = iItemName;
        this.fragName = iFragName;
        this.UrlAnker = iUrlAnker;
    }

    /**
     * The label doubles as the fragment name, so it must equal the simple class name of a fragment
     * for getFragmentName to point at a real class.
     */
    public LeftMenuItem (int iItemIcon, String iItemName) {
        this.icon = iItemIcon;
        this.name = iItemName;
        this.fragName = iItemName;
    }

    public String getUrlAnker() {
        return UrlAnker;
    }

    /**
     * A divider keeps all other fields at their defaults: icon 0, name null and no fragment, so
     * getFragmentName returns null.
     */
    public LeftMenuItem() {
        this.isDividerLine = true;
    }

    public void setItemName(String iName) {
        this.name = iName;
    }
    public String getItemName() {
        return this.name;
    }

    public void setItemIcon(int iResource) {
        this.icon = iResource;
    }
    public int getResourceItemIcon() {
        return this.icon;
    }

    public String getFragmentName() {
        // A stored name "X" yields
        // "de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments.X"; a null name
        // stays null instead of producing "...fragments.null".
        return (this.fragName == null ? null : "de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments." + this.fragName);
    }

    public boolean isDividerLine() {
        return this.isDividerLine;
    }

}
