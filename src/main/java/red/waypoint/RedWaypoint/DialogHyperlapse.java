/*
 * Holds only the context passed at construction and has no methods.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

class DialogHyperlapse
{
    private Context myContext;

    DialogHyperlapse(Context context){
        this.myContext=context;
    }
}
