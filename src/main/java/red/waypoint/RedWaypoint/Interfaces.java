/*
 * Groups two callback interfaces: one takes a name and flag, one takes nothing.
 */
package red.waypoint.RedWaypoint;

class Interfaces {

    public interface MyInAppCallbackListener {
        void callback(String name, boolean gotname);
    }

    public interface Update_dialog_itemsListener {
        void callback();
    }
}
