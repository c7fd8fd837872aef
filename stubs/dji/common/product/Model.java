// Stand-in for the aircraft SDK: aircraft models.
package dji.common.product;

public enum Model {
    Spark, MAVIC_MINI, UNKNOWN_AIRCRAFT
}
