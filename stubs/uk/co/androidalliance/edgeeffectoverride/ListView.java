/*
 * Stand-in for the edge-effect list view library, which is not served here: a plain ListView
 * with the constructor that layout inflation uses.
 */
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
