// Stand-in for the guide-view library's Gravity (not served): where the message box sits.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
