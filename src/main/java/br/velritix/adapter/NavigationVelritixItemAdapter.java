/*
 * Holds the data for one navigation list entry: title, icon resource, header flag, counter and
 * selection options, all in public fields. The four-argument constructor leaves colorSelected at 0
 * and removeSelector false, and checked starts false with either constructor.
 */
package br.velritix.adapter;

public class NavigationVelritixItemAdapter {
    public String title;
    public int icon;
    public boolean isHeader;
    public int counter;
    public boolean removeSelector;

    public NavigationVelritixItemAdapter(String itemName, int navigationIcon, boolean isHeader, int counter){
        this.title = itemName;
        this.icon = navigationIcon;
        this.isHeader = isHeader;
        this.counter = counter;
    }
    public NavigationVelritixItemAdapter(String itemName, int navigationIcon, boolean isHeader, int counter, int colorSelected, boolean removeSelector){
        this.title = itemName;
        this.icon = navigationIcon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
    }

    public int colorSelected = 0;
    public boolean checked = false;
}
