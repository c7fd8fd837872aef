// Stand-in for the guide-view library's DismissType (not served): which touch dismisses the guide.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
