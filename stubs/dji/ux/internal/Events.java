// Stand-in for the aircraft SDK's UI events.
package dji.ux.internal;

public class Events {
    public static class PreFlightCheckListControlEvent {
    }
}
