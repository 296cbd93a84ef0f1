package br.velritix.interfaces;

import android.view.Menu;
import android.view.View;

/**
 * Interface which implemented onItemClickNavigation and onPrepareOptionsMenuNavigation to control menu
 */
public interface NavigationVelritixListener {

    /**
     * Interface which implemented onItemClickNavigation and onPrepareOptionsMenuNavigation to control menu
     */
    public void onItemClickNavigation(int position, int layoutContainerId);
    /**
     * onPrepareOptionsMenu to control actionbar
     */
    public void onPrepareOptionsMenuNavigation(Menu menu,  int position, boolean visible);
    /**
     * Called when the user's photo is clicked
     */
    public void onClickUserPhotoNavigation(View v);
    /**
     * Called when the footer is clicked
     */
    public void onClickFooterItemNavigation(View viewClick);
}
