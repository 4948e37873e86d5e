/*
 * Declares a callback that receives a tapped row's view and its adapter position.
 */
package com.nortatec.app.Libraries;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position);
}
