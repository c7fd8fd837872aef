/*
 * Plain holder of an ImageView and two int values, cx and cy.
 */
package red.waypoint.RedWaypoint;

import android.widget.ImageView;

class ARClass {

    ImageView ar_home;
    int cx;
    int cy;

}
