/*
 * Click and long-click callbacks for a list item, identified by its adapter position.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces;

import android.view.View;

public interface UserListCLick {
    void onClick(View view, int position);
    boolean onLongClick(View view, int position);
}
